/*
 * Wraps a Spring Data repository method's PSI element behind a smart pointer and re-reads the
 * method on each property access, mostly inside EntityUtil.ra computations. Facts taken from the
 * method name, such as method type, limit, prefix and distinct, come from a PartTree that the
 * project's RepositoryMethodCacheProvider supplies. Facts about the return type come from
 * unwrapping async and wrapper generics into a FullReturnTypeInfo. The psiMethod property throws
 * once the pointer stops resolving, so callers should check isExpired first.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel.InfoPresentation
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.RepositoryMethod.MethodType
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute.Nullability
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.AsyncType
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.MethodPrefix
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.WrapType
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.InheritanceUtil

open class RepositoryMethodPsi protected constructor(psiMethod: PsiMethod) : RepositoryMethod(), InspectorModel {

    private val methodCacheProvider: RepositoryMethodCacheProvider =
        RepositoryMethodCacheProvider.getInstance(psiMethod.project)

    val project: Project = psiMethod.project

    /**
     * A pointer is kept instead of the element so that the method can be resolved again after a
     * reparse.
     */
    private val psiMethodPointer: SmartPsiElementPointer<PsiElement> = KotlinAsJavaSmartPointerFactory.createPointer(psiMethod)

    /**
     * Returns null when expired, where psiMethod would throw instead.
     */
    override fun getPsiElement(): PsiElement? = if (isExpired()) null else psiMethod

    /**
     * Throws if the pointer resolves to nothing, and also if it resolves to an element that is not
     * a PsiMethod.
     */
    val psiMethod: PsiMethod
        get() = EntityUtil.ra(Computable { psiMethodPointer.element as? PsiMethod })
            ?: error("Repository method from SmartPsiElementPointer is null. The PsiMethod reparse has completely invalidated the pointer (for example, the element referenced by the pointer has been deleted). This may be due to misuse of the cache.")

    override val name: String
        get() = psiMethod.name

    override fun isExpired(): Boolean {
        // True both when the element is gone and when it is no longer a PsiMethod.
        return EntityUtil.ra(Computable { psiMethodPointer.element as? PsiMethod }) == null
    }

    override fun getPresentation(): InfoPresentation {
        val psiMethod = psiMethod
        val methodName = psiMethod.name
        return InfoPresentation(methodName, null, type.icon)
    }

    val fullReturnType: PsiType?
        get() {
            val method = psiMethod
            return EntityUtil.ra(Computable { method.returnType })
        }

    /**
     * This is the text of the unwrapped element type, not of the declared type, so
     * CompletableFuture<List<User>> yields the canonical name of User.
     */
    val returnTypeFqn: String?
        get() {
            val type = returnType ?: return null
            return EntityUtil.ra(Computable { type.canonicalText })
        }

    val returnType: PsiType?
        get() = fullReturnTypeInfo?.returnType

    val asyncType: AsyncType?
        get() = fullReturnTypeInfo?.asyncType

    val wrapType: WrapType?
        get() = fullReturnTypeInfo?.wrapType

    // Unwraps async and wrapper types (including Elasticsearch SearchHit) down to the element type
    private val fullReturnTypeInfo: FullReturnTypeInfo?
        get() {
            val method = psiMethod
            return EntityUtil.ra(Computable<FullReturnTypeInfo?> {
                // Methods without a return type, such as constructors, give null.
                val returnType = method.returnType ?: return@Computable null

                // Primitives and arrays pass through unchanged with no async or wrap type, so
                // `long count()` yields long.
                if (returnType !is PsiClassType) {
                    return@Computable FullReturnTypeInfo(null, null, returnType)
                }

                // A non-generic class such as User also gets neither an async type nor a wrap
                // type.
                if (returnType.parameterCount <= 0) {
                    return@Computable FullReturnTypeInfo(null, null, returnType.rawType())
                }

                var type: PsiType = returnType
                val returnTypeFqn = returnType.rawType().canonicalText
                // Only the outermost type is tested for async. On a match, its first type argument
                // becomes the candidate for wrap detection.
                val asyncType: AsyncType? = AsyncType.findByFqn(returnTypeFqn)
                if (asyncType != null) {
                    type = returnType.parameters[0]
                }
                // This is null when the candidate is not a known wrapper.
                var wrapType: WrapType? = WrapType.findByFqn(type.fqnWithoutGenerics())
                val innerType = (type as? PsiClassType)?.parameters?.firstOrNull()?.let { it.fqnWithoutGenerics() }
                // For List<SearchHit<Book>>, the wrap type is looked up again on the SearchHit
                // name, with the earlier one passed as the second argument. The type then becomes
                // SearchHit<Book> and is peeled to Book below.
                if (innerType == "org.springframework.data.elasticsearch.core.SearchHit") {
                    wrapType = WrapType.findByFqn((type as PsiClassType).parameters[0].fqnWithoutGenerics(), wrapType)
                    type = (type as PsiClassType).parameters[0]
                }
                // Only one generic level is peeled. Optional<User> gives User, while
                // List<List<User>> leaves List<User>.
                if (type is PsiClassType && type.parameterCount > 0) {
                    type = type.parameters[0]
                }
                FullReturnTypeInfo(asyncType, wrapType, type)
            })
        }

    val parameterTypes: List<PsiType>
        get() {
            val method = psiMethod
            return EntityUtil.ra(Computable { method.parameterList.parameters.map { it.type } })
        }

    override val isCollectionWrapType: Boolean
        get() = WrapType.collectionValues().contains(wrapType)

    val isInstanceWrapType: Boolean
        get() {
            return when (val wrapType = wrapType) {
                null -> {
                    // With no wrapper, a non-primitive element type counts as an instance, except
                    // the Long and Boolean boxes that count and exists queries return.
                    val returnType = returnType
                    returnType != null
                            && returnType !is PsiPrimitiveType
                            && !returnType.equalsToText("java.lang.Long")
                            && !returnType.equalsToText("java.lang.Boolean")
                }

                else -> WrapType.instanceValues().contains(wrapType)
            }
        }

    override val type: MethodType
        get() {
            // Annotations are checked first, so @Query and @Procedure win over the method name.
            // Otherwise the PartTree flags are tested in this order, and deleteByName gives
            // Delete.
            if (AnnotationUtil.findAnnotation(psiMethod, "org.springframework.data.jpa.repository.Query") != null) return MethodType.Query
            if (AnnotationUtil.findAnnotation(psiMethod, "org.springframework.data.jpa.repository.query.Procedure") != null) return MethodType.Procedure
            val partTree = partTree
            return when {
                partTree.isDelete -> MethodType.Delete
                partTree.isCountProjection -> MethodType.Count
                partTree.isExistsProjection -> MethodType.Exists
                else -> MethodType.Find
            }
        }

    override val limitPrefix: String?
        get() = partTree.limitPrefix

    val limitSize: String?
        get() = partTree.maxResults?.toString()

    val isFindPrefix: Boolean
        get() {
            // A method with no parsed prefix is never a find method.
            val prefix = methodPrefix ?: return false
            return MethodPrefix.findValues()
                .asSequence()
                .map { it.caption }
                .contains(prefix)
        }

    val methodPrefix: String?
        get() = partTree.methodPrefix

    val isAllIgnoreCase: Boolean
        get() = partTree.isAllIgnoreCase

    override val isQueryDistinct: Boolean
        get() = partTree.isDistinct

    override val partTree: PartTree
        get() = methodCacheProvider.getPartTree(psiMethod)

    override val parametersCount: Int
        get() = psiMethod.parameterList.parameters.size

    override fun getParameterName(parameterIdx: Int): String {
        val methodParameters = psiMethod.parameterList.parameters
        // The index must lie within 0 until parametersCount, or the array access throws.
        val psiParameter = methodParameters[parameterIdx]
        val paramValue = StudioAnnotationUtil.getStringAttributeValue(
            psiParameter,
            "org.springframework.data.repository.query.Param",
            "value"
        )
        // A blank @Param value falls back to the declared parameter name.
        return if (paramValue.isNullOrBlank()) {
            psiParameter.name
        } else paramValue
    }

    val isPageable: Boolean
        get() = hasParameterType("org.springframework.data.domain.Pageable")

    val isSortable: Boolean
        get() = hasParameterType("org.springframework.data.domain.Sort")

    val isModifying: Boolean
        get() = psiMethod.hasAnnotation("org.springframework.data.jpa.repository.Modifying")

    val isDynamicProjection: Boolean
        get() {
            val method = psiMethod
            return EntityUtil.ra(Computable {
                // True when a parameter is a Class<T> whose type argument equals the unwrapped
                // return type. For example, `<T> List<T> findBy(Class<T> type)` yields element
                // type T, which matches.
                val expected = returnType ?: return@Computable false
                return@Computable method.parameterList.parameters.any { param ->
                    val paramType = param.type
                    if (paramType !is PsiClassType) return@any false
                    val typeClass = paramType.resolve()
                    typeClass != null
                            && InheritanceUtil.isInheritor(typeClass, "java.lang.Class")
                            && paramType.parameters.any { it == expected }
                }
            })
        }

    private fun hasParameterType(typeFqn: String): Boolean {
        val method = psiMethod
        return EntityUtil.ra(Computable {
            // Parameters that are not class types, or whose class cannot be resolved, never match.
            method.parameterList.parameters.any { param ->
                val paramType = param.type
                if (paramType !is PsiClassType) return@any false
                val typeClass: PsiClass? = paramType.resolve()
                typeClass != null && InheritanceUtil.isInheritor(typeClass, typeFqn)
            }
        })
    }

    val returnNullability: Nullability
        get() {
            val member = psiMethod
            // Goes through the language-specific parser and gives NotSet when getInstance returns
            // no parser.
            return RepositoryModelParser.getInstance(member)?.getReturnValueNullability(member)
                ?: Nullability.NotSet
        }

    val repositoryDomainType: PsiClassType
        get() {
            val repositoryClass: PsiClass? = psiMethod.containingClass
            return (RepositorySearch.getInstance(project).getDomainType {
                // A method with no containing class passes an empty array, which then leads to the
                // error below if no domain type is found.
                repositoryClass?.superTypes?.map { it as PsiType }?.toTypedArray() ?: emptyArray()
            }
                ?: error("Domain type not found for '${repositoryClass?.qualifiedName}' repository"))
        }

    private class FullReturnTypeInfo(
        val asyncType: AsyncType?, val wrapType: WrapType?, val returnType: PsiType?
    )

    companion object {
        fun getInstance(psiMethod: PsiMethod): RepositoryMethodPsi {
            // The constructor is protected, so this is the usual way to obtain an instance.
            return EntityUtil.raPsiCached(psiMethod) { RepositoryMethodPsi(psiMethod) }
        }
    }
}
