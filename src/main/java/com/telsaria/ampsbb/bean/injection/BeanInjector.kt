/*
 * Adds Spring injection points (fields, @Value properties, factory getters and @Lookup methods) to
 * a class in Java or Kotlin. BeanInjector is an abstract strategy: concrete injectors register
 * through the extension point and implement the main injectBean, and the shared helpers here build
 * type texts, add @Qualifier, @Value or @Autowired only when missing, generate getter methods, and
 * choose insertion offsets by grouping members into SIMPLE, BEAN and VALUE kinds. The companion
 * picks the injector: a @Bean method at the caret first, then the "via field" injector for test
 * sources, then smart selection if enabled, else the strategy named in settings.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.palette.bean.TypeInject
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.util.findSourceParameters
import com.telsaria.ampintellij.util.isJava
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.Presentable
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.bean.navigation.injection.recognizeInjection
import com.telsaria.ampsbb.settings.configurable.SpringIocStateComponentProvider
import com.telsaria.ampsbb.type.resolveValueAnnotatedValue
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

/** The same with the class passed first, e.g. toFqnWithParameters(beanClass, genericTypes, wrapTypeFqn). */
@JvmName("fqnWithParametersOf")
fun toFqnWithParameters(psiClass: PsiClass, genericTypes: List<PsiType>, wrapTypeFqn: String?): String =
    psiClass.toFqnWithParameters(genericTypes, wrapTypeFqn)

/**
 * Type arguments are joined by canonical text, and wrapTypeFqn wraps the whole result. E.g. class
 * com.x.Repo with [java.lang.String] and wrap "W" gives "W<com.x.Repo<java.lang.String>>". Empty
 * generics and a null wrap give just the qualified name.
 */
fun PsiClass.toFqnWithParameters(genericTypes: List<PsiType>, wrapTypeFqn: String?): String {
    val typeParameters = if (genericTypes.isNotEmpty())
        genericTypes.joinToString(",", "<", ">") { it.canonicalText }
    else ""
    val fqn = "${this.qualifiedName}$typeParameters"
    return if (wrapTypeFqn != null) "$wrapTypeFqn<$fqn>" else fqn
}

/**
 * Resolves the class type and forwards its type arguments as genericTypes. It throws
 * IllegalArgumentException when the type does not resolve, and leaves wrapTypeFqn and caretOffset
 * at their defaults.
 */
fun BeanInjector.injectBean(
        targetClass: PsiClass,
        beanClassType: PsiClassType,
        fieldName: String,
        qualifier: String? = null,
        typeInject: TypeInject? = null,
        isPrototypeBean: Boolean = false) =
        this.injectBean(targetClass, beanClassType.resolve() ?: throw
        IllegalArgumentException("Can not resolve class of type=${beanClassType.canonicalText}"),
                fieldName, qualifier, beanClassType.parameters.toList(), typeInject, isPrototypeBean)

abstract class BeanInjector : Presentable {
    // Per-strategy entry point that returns the created element, or null when nothing was added.
    abstract fun injectBean(targetClass: PsiClass, beanClass: PsiClass, name: String, qualifier: String?, genericTypes: List<PsiType> = listOf(), typeInject: TypeInject? = null, isPrototypeBean: Boolean = false, wrapTypeFqn: String? = null, caretOffset: Int? = null): PsiElement?

    fun injectApplicationProperty(targetClass: PsiClass, fieldName: String, propertyKey: String, propertyType: PsiType? = null): PsiMember? {
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
        // Without an explicit type the property becomes a String, named in Java or Kotlin form to
        // match the target class.
        val propertyTypeFqn = propertyType?.canonicalText ?: if (targetClass.isJava()) "java.lang.String" else "kotlin.String"
        val offset = getSuitableOffsetFor(targetClass, InjectFieldType.VALUE)
        // The light form of the class is used when it exists, otherwise the class itself.
        val pc = targetClass.toLightElement() as? PsiClass ?: targetClass
        val field = templateHelper.getOrCreateClassField(fieldName, propertyTypeFqn, pc, offset = offset) ?: return null
        // getOrCreateClassField may return an existing field, and @Value is then added only if it
        // is absent.
        val value = propertyValueTemplate(targetClass, propertyKey)
        addValueAnnotation(value, field, targetClass)
        return templateHelper.shortenReferences(field)
    }

    fun injectBean(targetClass: PsiClass, beanClass: PsiClass, fieldName: String, genericTypes: List<PsiType> = listOf(),
                   typeInject: TypeInject? = null, isPrototypeBean: Boolean = false
    ): PsiElement? {
        // The qualifier comes from the first of @Qualifier, @Service or @Component present on the
        // bean class. If that annotation declares no "value", the qualifier is null.
        val qualifierAnnotation = beanClass.getAnnotation("org.springframework.beans.factory.annotation.Qualifier")
            ?: beanClass.getAnnotation("org.springframework.stereotype.Service")
            ?: beanClass.getAnnotation("org.springframework.stereotype.Component")
        val qualifier = qualifierAnnotation?.let { AnnotationUtil.getDeclaredStringAttributeValue(it, "value") }
        // Delegates to the abstract overload, with wrapTypeFqn and caretOffset left at their
        // defaults.
        return injectBean(targetClass, beanClass, fieldName, qualifier, genericTypes, typeInject, isPrototypeBean);
    }

    protected fun propertyValueTemplate(target: PsiElement, propertyKey: String): String {
        // Kotlin string literals treat "$" as a template, so it is escaped there. For key
        // "app.url", Java gets ${app.url} and Kotlin gets \${app.url}.
        return if (target.isJava()) "\${$propertyKey}" else "\\\${$propertyKey}"
    }

    // Matches by name only, ignoring parameters. Returns null if the class has no UAST form or no
    // such method.
    protected fun getExistingMethod(name: String, targetClass: PsiClass): PsiMethod? {
        val uClass = targetClass.toUElement(UClass::class.java)
        val uMethod = uClass?.methods?.firstOrNull { method ->
            method.name == name
        }
        return uMethod?.javaPsi
    }

    // Does nothing when the qualifier is null, when the element is not a UAST declaration, or when
    // it already has @Qualifier.
    protected fun addQualifierAnnotation(qualifier: String?, createdParameter: PsiElement?, targetClass: PsiClass) {
        if (qualifier != null) {
            val uDeclaration = createdParameter.toUElement() as? UDeclaration
            val foundAnnotation = uDeclaration?.findAnnotation("org.springframework.beans.factory.annotation.Qualifier")
            if (foundAnnotation == null) {
                val annotationInfo = AnnotationInfo("org.springframework.beans.factory.annotation.Qualifier",
                    AnnotationInfo.StringValueAttribute(qualifier)
                )
                if (uDeclaration != null) {
                    AnnotationAppender.getInstance(targetClass)?.appendWithoutMethods(uDeclaration, arrayOf(annotationInfo), false)
                }
            }
        }
    }

    // Same rules as addQualifierAnnotation, adding @Value with propertyName as its string value.
    protected fun addValueAnnotation(propertyName: String?, createdParameter: PsiElement?, targetClass: PsiClass) {
        if (propertyName != null) {
            val uDeclaration = createdParameter.toUElement() as? UDeclaration
            val foundAnnotation = uDeclaration?.findAnnotation("org.springframework.beans.factory.annotation.Value")
            if (foundAnnotation == null) {
                val annotationInfo = AnnotationInfo(
                    "org.springframework.beans.factory.annotation.Value",
                    AnnotationInfo.StringValueAttribute(propertyName)
                )
                if (uDeclaration != null) {
                    AnnotationAppender.getInstance(targetClass)?.appendWithoutMethods(uDeclaration, arrayOf(annotationInfo), true)
                }
            }
        }
    }

    // Adds @Autowired with no attributes, skipped if it is already present or the element is not a
    // UAST declaration.
    protected fun addAutowiredAnnotation(psiElement: PsiElement, targetClass: PsiClass) {
        val uDeclaration = psiElement.toUElement() as? UDeclaration
        val foundAnnotation = uDeclaration?.findAnnotation("org.springframework.beans.factory.annotation.Autowired")
        if (foundAnnotation == null) {
            val annotationInfo = AnnotationInfo("org.springframework.beans.factory.annotation.Autowired")
            if (uDeclaration != null) {
                AnnotationAppender.getInstance(targetClass)?.appendWithoutMethods(uDeclaration, arrayOf(annotationInfo), true)
            }
        }
    }

    protected fun addFactoryGetterMethod(
        name: String, targetClass: PsiClass, beanClass: PsiClass, factoryFieldName: String,
        genericTypes: List<PsiType>, wrapTypeFqn: String?
    ): PsiMethod? {
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
        // Example: name "ownerRepository" yields "getOwnerRepository".
        val getterName = "get" + StringUtil.capitalizeWithJavaBeanConvention(StringUtil.sanitizeJavaIdentifier(name))

        val beanFqn = beanClass.toFqnWithParameters(genericTypes, wrapTypeFqn)
        // An existing getter with the same name is returned as is instead of adding a new one.
        getExistingMethod(getterName, targetClass)?.let { existing -> return existing }
        // The generated getter returns factoryFieldName.getObject(), so the factory field must
        // already exist in the class.
        val element = createFactoryGetterMethod(targetClass, beanFqn, getterName, factoryFieldName, templateHelper) ?: return null

        val method = targetClass.methods.lastOrNull()
        // New methods go one past the end of the last method, else the last field, else at offset
        // 1 (0 + 1) in a class with neither.
        val endOffset = method?.endOffset ?: targetClass.fields.lastOrNull()?.endOffset ?: 0
        val createdMethod = templateHelper.addElementToClass(targetClass, element, endOffset + 1)
            .toUElement()?.javaPsi as? PsiMethod ?: return null
        return templateHelper.shortenReferences(createdMethod)
    }

    private fun createFactoryGetterMethod(
        targetClass: PsiClass, beanFqn: String, getterName: String, factoryFieldName: String,
        templateHelper: TemplateHelper
    ): PsiElement? {
        val language = SourceLanguage.from(targetClass)
        val methodText = when(language) {
            // Java body delegates to the factory field's getObject().
            SourceLanguage.JAVA -> """
                public $beanFqn $getterName() {
                    return $factoryFieldName.getObject();
                }
                """.trimIndent()
            // Kotlin body does the same as the Java one. Any other source language throws
            // UnsupportedOperationException.
            SourceLanguage.KOTLIN -> """
                fun $getterName(): $beanFqn {
                    return $factoryFieldName.getObject()
                }
                """.trimIndent()
            else -> throw UnsupportedOperationException("Creating a factory getter method on ${language?.name} is not yet supported")
        }

        return templateHelper.createMethodFromText(methodText, targetClass)
    }

    // Creates a Spring @Lookup getter whose placeholder body Spring overrides at runtime to return
    // the bean. An existing method of the same name is returned unchanged, without a qualifier.
    protected fun addLookupInjection(
        targetClass: PsiClass, beanClass: PsiClass, name: String, qualifier: String?,
        genericTypes: List<PsiType>, wrapTypeFqn: String?
    ): PsiMember? {
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
        val beanFqn = beanClass.toFqnWithParameters(genericTypes, wrapTypeFqn)
        val getterName = "get" + StringUtil.capitalizeWithJavaBeanConvention(StringUtil.sanitizeJavaIdentifier(name))
        getExistingMethod(getterName, targetClass)?.let { existing -> return existing }
        val element = createLookupMethod(targetClass, beanFqn, getterName, templateHelper) ?: return null
        val method = targetClass.methods.lastOrNull()
        val endOffset = method?.endOffset ?: targetClass.fields.lastOrNull()?.endOffset ?: 0
        val createdMethod = templateHelper.addElementToClass(targetClass, element, endOffset + 1)
            .toUElement()?.javaPsi as? PsiMethod ?: return null
        // The qualifier is added only on a newly created method.
        addQualifierAnnotation(qualifier, createdMethod, targetClass)
        return templateHelper.shortenReferences(createdMethod) as PsiMember?
    }

    private fun createLookupMethod(targetClass: PsiClass, beanFqn: String, getterName: String, templateHelper: TemplateHelper): PsiElement? {
        val language = SourceLanguage.from(targetClass)
        val methodText = when(language) {
            SourceLanguage.JAVA -> """
                @org.springframework.beans.factory.annotation.Lookup
                public $beanFqn $getterName() {
                    return null;
                }
                """.trimIndent()
            // The Kotlin return type is nullable so the placeholder "return null" compiles.
            SourceLanguage.KOTLIN -> """
                @org.springframework.beans.factory.annotation.Lookup
                fun $getterName(): $beanFqn? {
                    return null
                }
                """.trimIndent()
            else -> throw UnsupportedOperationException("Creating a lookup method on ${language?.name} is not yet supported")
        }

        return templateHelper.createMethodFromText(methodText, targetClass)
    }

    // Matched by getByName against the configured strategy, and also returned by toString.
    abstract val name: String

    override val description: String? = null

    override fun toString(): String = name

    // Finds an offset among the class's fields.
    protected fun getSuitableOffsetFor(targetClass: PsiClass, type: InjectFieldType?): Int? {
        return getSuitableOffsetFor(targetClass.fields, type)
    }

    // Finds an offset among a constructor's parameters.
    protected fun getSuitableOffsetFor(constructor: PsiMethod, type: InjectFieldType?): Int? {
        return getSuitableOffsetFor(constructor.parameterList.parameters, type)
    }

    // Offset after the last element of the same kind, else next to the closest lower-ordered kind,
    // else just before the first element of the lowest-ordered kind.
    protected fun getSuitableOffsetFor(elements: Array<out PsiModifierListOwner>, type: InjectFieldType?): Int? {
        // Returns null when no kind is requested or there are no elements, leaving placement to
        // the caller.
        if (type == null || elements.isEmpty()) {
            return null
        }
        // Members whose @Value resolves are VALUE and recognized injections are BEAN. A field set
        // from an injected source parameter also counts as BEAN, and anything else is SIMPLE.
        val groupedFields = elements.groupBy { element ->
            when {
                element.resolveValueAnnotatedValue() != null -> InjectFieldType.VALUE
                element.recognizeInjection() != null -> InjectFieldType.BEAN
                element is PsiField -> if (
                    findSourceParameters(element).any { parameter ->
                        parameter.recognizeInjection() != null
                    }
                )
                    InjectFieldType.BEAN else InjectFieldType.SIMPLE
                else -> InjectFieldType.SIMPLE
            }
        }
        // Example: SIMPLE ends at 100 and BEAN ends at 200. A VALUE request has no VALUE group,
        // and the last lower group is BEAN, giving 200. With only a BEAN field starting at 50, a
        // SIMPLE request has no lower group and falls through to 50 - 1 = 49.
        return groupedFields[type]?.maxBy { element -> element.endOffset!! }?.endOffset
            ?: groupedFields.toSortedMap(compareBy(InjectFieldType::order)).entries
                .takeWhile { (fieldType, _) ->
                    fieldType.order < type.order
                }
                .lastOrNull()?.let { (fieldType, typedFields) ->
                    if (fieldType.order < type.order)
                        typedFields.maxBy { element -> element.endOffset!! }?.endOffset!!
                    else
                        typedFields.minBy { element -> element.startOffset!! }?.startOffset!!
                }
            ?: groupedFields.toSortedMap(compareBy(InjectFieldType::order)).entries.firstOrNull()
                ?.value?.minBy { element -> element.startOffset!! }
                ?.let { field -> (field.startOffset!! - 1) }

    }

    companion object {
        /**
         * Concrete injectors are registered under this extension point, and getAll and getByName
         * read from it.
         */
        val EP_NAME = ExtensionPointName.create<BeanInjector>("com.telsaria.ampsbb.beanInjector")

        const val BEAN_INJECTOR_WRITE_ACTION_GROUP_ID: String = "Bean injection in a write action"

        fun getAll(project: Project): List<BeanInjector> {
            return EP_NAME.getExtensionList(project)
        }

        /**
         * Throws IllegalStateException when no registered injector has the name of the strategy
         * set in settings.
         */
        fun getDefault(project: Project): BeanInjector {
            val currentInjection = SpringIocStateComponentProvider.getIocState(project).injectStrategy
            return getByName(currentInjection, project)
                ?: throw IllegalStateException(
                    "Cant find bean injector with '$currentInjection' strategy. " +
                            "Try to change bean injection strategy in plugin settings."
                )
        }

        fun getInstance(project: Project, targetClass: PsiClass, elementAtCaret: PsiElement? = null): BeanInjector {
            return if (isConfigurationMethod(project, elementAtCaret)) {
                // elementAtCaret is non-null here because isConfigurationMethod returned true only
                // after finding its UMethod parent.
                ConfigurationBeanMethodInjector(elementAtCaret?.getUastParentOfType<UMethod>()!!)
            } else {
                val containingFile = targetClass.containingFile
                if (containingFile != null && containingFile.isInTestRoot()) {
                    // Test sources always use the injector named "via field", and this throws if
                    // none is registered under that name.
                    getByName("via field", project)!!
                } else if (IocStateComponentProvider.getIocState(project).useSmartBeanInjection) {
                    SmartBeanInjectionUtils.getBeanInjectorForClass(project, targetClass)
                } else getDefault(project)
            }
        }

        private fun isConfigurationMethod(project: Project, elementAtCaret: PsiElement?): Boolean {
            if (!IocStateComponentProvider.getIocState(project).injectToBeanMethodSignature) {
                return false
            }
            val psiMethod = elementAtCaret?.getUastParentOfType<UMethod>() ?: return false
            return psiMethod.javaPsi.hasAnnotation("org.springframework.context.annotation.Bean")
        }

        /**
         * Returns the first registered injector whose name matches exactly, or null.
         */
        fun getByName(name: String, project: Project): BeanInjector? {
            return EP_NAME.getExtensionList(project).find { injector -> injector.name == name }
        }

        @RequiresWriteLock
        fun autowireEntityManager(psiClass: PsiClass): PsiElement? {
            val project = psiClass.project
            val module = psiClass.module()
            val templateHelper = TemplateHelper.getInstance(psiClass) ?: return null
            val type = JavaEeClasses.Persistence.EntityManager.getFqn(project, module)
            val fieldText = templateHelper.createField(
                "entityManager", type, "private", psiClass,
                psiClass.hasOneOfAnnotations("lombok.RequiredArgsConstructor", "lombok.AllArgsConstructor")
            ) ?: return null
            val createdField = templateHelper.addFieldToClass(psiClass, fieldText) ?: return null
            val newElement = templateHelper.shortenReferences(createdField)
            val uDeclaration = newElement.toUElement() as? UDeclaration
            val annotationInfo = AnnotationInfo(
                JavaEeClasses.Persistence.PersistenceContext.getFqn(project, module)
            )
            if (uDeclaration != null) {
                AnnotationAppender.getInstance(psiClass)?.appendWithoutMethods(uDeclaration, arrayOf(annotationInfo), true)
            }
            return newElement
        }
    }

    // getSuitableOffsetFor sorts groups by order, so SIMPLE members come before BEAN ones and BEAN
    // ones before VALUE ones.
    protected enum class InjectFieldType(val order: Int) {
        SIMPLE(0),
        BEAN(10),
        VALUE(20)
    }
}
