/*
 * Supplies completion items after a dot inside a non-static method by delegating to
 * ExpressionCompletionContributorEP implementations. The public addCompletions drops contexts
 * where postfix templates do not apply or smart completion is unavailable. It then works out the
 * receiver's type and the class it refers to, and checks whether the caret is in a Spring
 * component or test class. After the other contributors have run, the private addCompletions hands
 * each extension either a class reference or a class instance with a WrapType. A shared
 * AtomicBoolean makes that hand-off happen once per invocation.
 */
package com.telsaria.ampjpb.completion

import com.telsaria.ampjpb.config.IocStateComponent
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.getContainingStaticClass
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.template.CustomLiveTemplate
import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.postfix.templates.PostfixLiveTemplate
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiType
import com.intellij.psi.PsiWildcardType
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.PsiUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement
import java.util.concurrent.atomic.AtomicBoolean

class ExpressionCompletionProvider : CompletionProvider<CompletionParameters>() {

    /**
     * Container kinds an instance can be wrapped in; className is the simple name taken from fqn,
     * so "java.util.List" gives "List".
     */
    enum class WrapType(fqn: String) {
        LIST("java.util.List"),
        SET("java.util.Set"),
        COLLECTION("java.util.Collection"),
        ITERABLE("java.lang.Iterable"),
        STREAM("java.util.stream.Stream"),
        STREAMABLE("org.springframework.data.util.Streamable"),
        OPTIONAL("java.util.Optional"),
        MONO("reactor.core.publisher.Mono"),
        FLUX("reactor.core.publisher.Flux");

        val fqn: String = fqn
        val className: String = ClassUtil.extractClassName(fqn)

        fun isCollection(): Boolean = this !in listOf(OPTIONAL, STREAM)

        fun isReactive(): Boolean = this == MONO || this == FLUX
    }

    override fun addCompletions(
            parameters: CompletionParameters,
            context: ProcessingContext,
            result: CompletionResultSet
    ) {
        val file = parameters.originalFile
        val editor = parameters.editor
        // Stops unless the postfix live template is registered and applicable for this file and
        // editor.
        if (!isPostCompletionApplicable(file, editor)) {
            return
        }

        val project = parameters.position.project
        val position = parameters.position.toUElement() ?: return
        // Only an identifier position continues; any other element ends completion here.
        if (position !is UIdentifier) {
            return
        }

        val smartCompletionAvailability = IocStateComponentProvider.getIocState(project).smartCompletionAvailability
        if (IocStateComponentProvider.getIocState(project).isSmartCompletionNotAvailable) {
            return
        }

        // Ends completion when there is no enclosing method (null) or the method is static.
        val method: UMethod? = position.getParentOfType(UMethod::class.java, true)
        if (method?.isStatic != false) {
            return
        }

        val qualifiedReferenceExpression = position.getParentOfType(UQualifiedReferenceExpression::class.java, true)
        // The receiver is the part before the dot; without a qualified reference there is nothing
        // to complete.
        val expression = qualifiedReferenceExpression?.receiver ?: return
        val type = expression.expressionType
        // With a type, it must be a class type whose referenced class resolves. Without one, the
        // receiver itself must resolve to a class, and type stays null so the extensions later
        // treat it as a class reference.
        val typeClass = type?.let {
            if (it !is PsiClassType) {
                return
            }
            getReferencedClass(it) ?: return
        } ?: (expression as? UReferenceExpression)?.resolve() as? PsiClass ?: return

        // Null unless the caret's containing static class is a Spring component or Spring test
        // class; null later skips extensions limited to injectable context.
        val injectionTargetClass = parameters.originalPosition
                ?.let { it.getContainingStaticClass() }
                ?.takeIf {
                    InjectionUtils.isSpringComponent(it)
                            || InjectionUtils.isSpringTestClass(it)
                }

        // Every item from the remaining contributors is passed on. The first item with
        // isStartMatch triggers the extensions right after it, and the call after the loop covers
        // the case where no such item arrives. The flag stops the two call sites from adding items
        // twice.
        val isCompletionsShown = AtomicBoolean(false)
        result.runRemainingContributors(parameters) {
            result.passResult(it)

            if (it.isStartMatch) {
                addCompletions(
                        isCompletionsShown,
                        injectionTargetClass,
                        type,
                        typeClass,
                        result,
                        smartCompletionAvailability,
                        parameters
                )
            }
        }
        addCompletions(
                isCompletionsShown,
                injectionTargetClass,
                type,
                typeClass,
                result,
                smartCompletionAvailability,
                parameters
        )
    }

    private fun addCompletions(
            isCompletionsShown: AtomicBoolean,
            injectionTargetClass: PsiClass?,
            type: PsiType?,
            typeClass: PsiClass,
            result: CompletionResultSet,
            smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
            parameters: CompletionParameters
    ) {
        // getAndSet returns the previous value, so only the first call proceeds.
        if (isCompletionsShown.getAndSet(true)) {
            return
        }

        ExpressionCompletionContributorEP.EP_NAME.extensions.forEach {
            // Extensions that keep the default isOnlyForInjectableContext are skipped when
            // injectionTargetClass is null.
            if (!it.isOnlyForInjectableContext || injectionTargetClass != null) {
                // A null type means the receiver was resolved as a class name; a class type is an
                // instance and also gets its wrap type.
                if (type == null) {
                    it.processClassReference(typeClass, result, smartCompletionAvailability, parameters)
                } else if (type is PsiClassType) {
                    val wrapType = getWrapType(type)
                    it.processClassInstance(typeClass, wrapType, result, smartCompletionAvailability, parameters)
                }
            }

        }
    }

    /**
     * Optional and Stream subtypes are checked first, Mono and Flux only by exact name. Among
     * Iterable subtypes, Iterable itself gives ITERABLE, a Set gives SET, a Streamable gives
     * STREAMABLE, and anything else, e.g. ArrayList<Foo>, gives LIST. COLLECTION is never
     * returned, and all other types give null.
     */
    private fun getWrapType(type: PsiClassType): WrapType? = when {
        InheritanceUtil.isInheritor(type, "java.util.Optional") -> WrapType.OPTIONAL
        InheritanceUtil.isInheritor(type, "java.util.stream.Stream") -> WrapType.STREAM
        type.fqnWithoutGenerics() == "reactor.core.publisher.Mono" -> WrapType.MONO
        type.fqnWithoutGenerics() == "reactor.core.publisher.Flux" -> WrapType.FLUX
        InheritanceUtil.isInheritor(type, "java.lang.Iterable") -> {
            if (PsiTypesUtil.classNameEquals(type, "java.lang.Iterable")) {
                WrapType.ITERABLE
            } else if (InheritanceUtil.isInheritor(type, "java.util.Set")) {
                WrapType.SET
            } else if (InheritanceUtil.isInheritor(type, "org.springframework.data.util.Streamable")) {
                WrapType.STREAMABLE
            } else {
                WrapType.LIST
            }
        }
        else -> null
    }

    /**
     * Entity classes are returned unchanged. A type with exactly one type argument yields that
     * argument's class, using a wildcard's bound, so List<? extends Owner> gives Owner. An
     * unbounded, unresolvable or invalid argument, or two arguments as in Map<K, V>, falls back to
     * the container's own class. An unresolvable container gives null.
     */
    private fun getReferencedClass(type: PsiClassType): PsiClass? {
        val resolvedTypeClass = type.resolve() ?: return null
        if (EntityUtil.isEntity(resolvedTypeClass)) {
            return resolvedTypeClass
        }

        return if (type.parameters.size == 1) {
            var targetType = type.parameters[0]
            if (targetType is PsiWildcardType) {
                targetType = targetType.bound
            }
            val resolvedClass = targetType?.takeIf { it.isValid }
                    ?.let { PsiUtil.resolveClassInClassTypeOnly(it) }
            resolvedClass?.takeIf { it.isValid }
                    ?: resolvedTypeClass
        } else {
            resolvedTypeClass
        }
    }

    private fun isPostCompletionApplicable(file: PsiFile, editor: Editor): Boolean {
        // Returns false when no PostfixLiveTemplate is registered among the custom live templates.
        val template = CustomLiveTemplate.EP_NAME.findExtension(PostfixLiveTemplate::class.java) ?: return false
        val context = TemplateActionContext.expanding(file, editor)
        return TemplateManagerImpl.isApplicable(template, context)
    }

    companion object {
        /**
         * Repository method names for a single instance, kept apart from the names for collections
         * on the next line.
         */
        val CLASS_INSTANCE_REPOSITORY_METHODS = listOf("save", "saveAndFlush", "delete")
        val CLASS_INSTANCE_COLLECTION_REPOSITORY_METHODS = listOf("saveAll", "saveAllAndFlush", "deleteAll", "deleteAllInBatch")
    }
}
