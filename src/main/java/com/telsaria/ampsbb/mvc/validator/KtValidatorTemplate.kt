/*
 * Generates one Kotlin file that holds both the constraint annotation and its ConstraintValidator,
 * where the Java variant makes two files. The validated type is first translated to its Kotlin
 * form. The combined text is then created in the package directory, and the element returned from
 * withShortenReferences is the only item in the result list.
 */
package com.telsaria.ampsbb.mvc.validator

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.lang.Language
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.util.Properties

class KtValidatorTemplate(
    validatorModel: ValidatorModel
) : ValidatorTemplate(validatorModel) {

    /**
     * Replaces the base value with the Kotlin mapping, computed once; the file text in create
     * reads this override, not the Java name.
     */
    override val validatedValueType: String by lazy { validatedValueTypeKt() }

    @RequiresWriteLock
    override fun create(): List<PsiElement> {
        // The text carries its own package line because the whole file comes from this string.
        // @Retention without arguments uses Kotlin's default RUNTIME retention, and isValid takes
        // the validated type as nullable.
        val fileText = """
            |package $annotationClassPackage
            |
            |@MustBeDocumented
            |@${JavaEeClasses.Validation.Constraint.getFqn()}(validatedBy = [$validatorClassQName::class])
            |@Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
            |@Retention
            |annotation class $annotationClassName(
            |    val message: String = "$defaultErrorMessage",
            |    val groups: Array<kotlin.reflect.KClass<*>> = [],
            |    val payload: Array<kotlin.reflect.KClass<out ${JavaEeClasses.Validation.Payload.getFqn()}>> = []
            |)
            |
            |class $validatorClassName : ${JavaEeClasses.Validation.ConstraintValidator.getFqn()}<$annotationClassQName, $validatedValueType> {
            |    override fun initialize(constraintAnnotation: $annotationClassQName) {
            |        
            |    }
            |    
            |    override fun isValid(value: $validatedValueType?, context: ${JavaEeClasses.Validation.ConstraintValidatorContext.getFqn()}): Boolean {
            |        TODO("Not yet implemented")
            |    }
            |}
            """.trimMargin()
        val template = CustomFileTemplate("", "kt")
        template.isReformatCode = true
        template.text = fileText
        // validatorClassName is passed as the file name, so the file is named after the validator
        // class rather than the annotation.
        val element = FileTemplateUtil.createFromTemplate(
            template, validatorClassName, null as Properties?, findOrCreatePackageDir()
        )
        val psiElement = element.withShortenReferences()
        return listOf(psiElement)
    }

    private fun validatedValueTypeKt(): String {
        val originType = super.validatedValueType
        // If no Kotlin language is registered, the Java type name is returned unchanged. Otherwise
        // the name is resolved across the project's full scope, and the provider's
        // platform-specific type supplies the canonical text.
        val language = Language.findLanguageByID("kotlin")
            ?: return originType
        val psiType = PsiType.getTypeByName(originType, project, GlobalSearchScope.allScope(project))
        return PlatformSpecificTypeProvider.getInstance(project)
            .getPlatformSpecificType(language, psiType).canonicalText
    }
}
