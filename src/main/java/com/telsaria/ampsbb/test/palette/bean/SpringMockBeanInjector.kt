/*
 * Adds a mock-style bean field to a test class under the "Spring mock bean" label. injectBean gets
 * a TemplateHelper for the target class, builds the field type from the bean class, its generic
 * types and an optional wrap type, and gets or creates the named field at the caret offset. It
 * then adds the MockType's annotation and passes the qualifier to addQualifierAnnotation, in that
 * order. Unlike the Mockito variant, it returns the field as created, without shortening its
 * references. Each failed lookup returns null before any edit.
 */
package com.telsaria.ampsbb.test.palette.bean

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.bean.injection.toFqnWithParameters
import com.telsaria.ampsbb.settings.configurable.IoCConfigurable
import com.telsaria.ampsbb.test.model.MockType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiType
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

open class SpringMockBeanInjector(val mockType: MockType) : BeanInjector(), IoCConfigurable.Hidden {

    override val text = "Spring mock bean"
    /**
     * MOCK_BEAN and SPY_BEAN subclasses differ only in this name and in the annotation they write.
     */
    override val name: String
        get() = mockType.name

    override fun injectBean(targetClass: PsiClass,
                            beanClass: PsiClass,
                            name: String,
                            qualifier: String?,
                            genericTypes: List<PsiType>,
                            typeInject: TypeInject?,
                            isPrototypeBean: Boolean,
                            wrapTypeFqn: String?,
                            caretOffset: Int?): PsiMember? {

        // With no TemplateHelper for the class, nothing can be generated, so the method returns
        // null with the class untouched.
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
        val fqnWithParameters = beanClass.toFqnWithParameters(genericTypes, wrapTypeFqn)

        // A null field ends injection here, so neither annotation is attempted.
        val classField: PsiMember = templateHelper.getOrCreateClassField(name, fqnWithParameters, targetClass, offset = caretOffset)
                ?: return null

        addMockBeanAnnotation(classField, targetClass)
        // The qualifier may be null; it is passed unchanged to the helper.
        addQualifierAnnotation(qualifier, classField, targetClass)

        return classField
    }

    /**
     * Checks for the mock type's annotation before appending, so a field that already has it is
     * not annotated twice.
     */
    private fun addMockBeanAnnotation(psiElement: PsiElement, targetClass: PsiClass) {
        val uElement = psiElement.toUElement() as? UDeclaration
        val annotationFqn = mockType.getAnnotationFqn(psiElement.project)
        val mockitoAnnotation = uElement?.findAnnotation(annotationFqn)
        if (mockitoAnnotation == null) {
            val annotationInfo = AnnotationInfo(annotationFqn)
            // When the field has no UAST declaration, or no AnnotationAppender exists for the
            // target class, the annotation is skipped without any error.
            if (uElement != null) {
                AnnotationAppender.getInstance(targetClass)?.appendWithoutMethods(uElement, arrayOf(annotationInfo), false)
            }
        }
    }

}

class SpringMockMockBeanInjector : SpringMockBeanInjector(MockType.MOCK_BEAN)

class SpringMockSpyBeanInjector : SpringMockBeanInjector(MockType.SPY_BEAN)
