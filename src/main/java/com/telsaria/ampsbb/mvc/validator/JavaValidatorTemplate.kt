/*
 * Generates two Java source files for a new bean-validation constraint: an annotation type and a
 * ConstraintValidator class bound to it. Each file comes from an in-memory CustomFileTemplate
 * whose text is a lazily built string filled from the ValidatorModel properties of the base class.
 * The file is created in the directory that findOrCreatePackageDir returns. create must run under
 * the write lock because it adds files to the project.
 */
package com.telsaria.ampsbb.mvc.validator

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.util.Properties

class JavaValidatorTemplate(
    validatorModel: ValidatorModel
) : ValidatorTemplate(validatorModel) {

    @RequiresWriteLock
    override fun create(): List<PsiElement> {
        // The annotation is created first, so it is the first element of the returned list;
        // NewValidatorAction navigates to the first element, which opens the annotation.
        val psiElements = listOf(createAnnotationClass(), createValidatorClass())
        psiElements.forEach { it.withShortenReferences() }
        return psiElements
    }

    private fun createValidatorClass(): PsiElement {
        // An unnamed template is enough because the text is set directly, and isReformatCode
        // reformats the created file, so the indentation inside the raw string does not matter.
        val template = CustomFileTemplate("", "java")
        template.isReformatCode = true
        template.text = validatorClassText
        return FileTemplateUtil.createFromTemplate(template, null, null as Properties?, findOrCreatePackageDir())
    }

    private fun createAnnotationClass(): PsiElement {
        val template = CustomFileTemplate("", "java")
        template.isReformatCode = true
        template.text = annotationClassText
        return FileTemplateUtil.createFromTemplate(template, null, null as Properties?, findOrCreatePackageDir())
    }

    /**
     * Built once, on first access. Every type is written by its fully qualified name so the text
     * compiles without import statements, and validatedBy points the constraint back at the
     * validator class.
     */
    private val annotationClassText: String by lazy {
        """
        |@${"java.lang.annotation.Documented"}
        |@${JavaEeClasses.Validation.Constraint.getFqn()}(validatedBy = $validatorClassQName.class)
        |@${"java.lang.annotation.Target"}({${"java.lang.annotation.ElementType"}.METHOD, ${"java.lang.annotation.ElementType"}.FIELD})
        |@${"java.lang.annotation.Retention"}(${"java.lang.annotation.RetentionPolicy"}.RUNTIME)
        |public @interface $annotationClassName {
        |    String message() default "$defaultErrorMessage";
        |    Class<?>[] groups() default {};
        |    Class<? extends ${JavaEeClasses.Validation.Payload.getFqn()}>[] payload() default {};
        |}
        """.trimMargin()
    }

    private val validatorClassText: String by lazy {
        """
        |public class $validatorClassName implements ${JavaEeClasses.Validation.ConstraintValidator.getFqn()}<$annotationClassQName, $validatedValueType> {
        |    @Override
        |    public void initialize($annotationClassQName constraintAnnotation) {
        |        // TODO do initialization
        |    }
        |    
        |    @Override
        |    public boolean isValid($validatedValueType value, ${JavaEeClasses.Validation.ConstraintValidatorContext.getFqn()} context) {
        |        // TODO write validation logic
        |        return false;
        |    }
        |}
        """.trimMargin()
    }
}
