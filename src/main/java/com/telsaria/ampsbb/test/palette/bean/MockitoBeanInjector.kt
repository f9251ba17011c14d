/*
 * Adds a mock-style bean as a field of a test class. injectBean gets the TemplateHelper for the
 * target class, builds the field type from the bean class, its generic types and an optional wrap
 * type, and gets or creates a field with that name and type. It then adds the MockType's
 * annotation through addMockBeanAnnotation and returns the field after shortening its references.
 * A failed lookup returns null before any edit is made. The qualifier, typeInject and prototype
 * flag are not used here.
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

open class MockitoBeanInjector(val mockType: MockType) : BeanInjector(), IoCConfigurable.Hidden {

    override val text = "Mockito mock bean"
    /**
     * The name comes from the enum constant, so the two subclasses report different names while
     * sharing the display text above.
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

        // Without a TemplateHelper for the class, no field can be written, so the method returns
        // null before changing anything.
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
        val fqnWithParameters = beanClass.toFqnWithParameters(genericTypes, wrapTypeFqn)

        // caretOffset is passed as the insertion offset. A null result ends injection with null,
        // and no annotation is added.
        val classField: PsiMember = templateHelper.getOrCreateClassField(name, fqnWithParameters, targetClass, offset = caretOffset)
                ?: return null

        addMockBeanAnnotation(classField, targetClass)

        // The cast throws if the shortened element is not a PsiMember.
        return templateHelper.shortenReferences(classField) as PsiMember
    }


    /**
     * Appends the mock type's annotation only when the declaration does not already carry it, so
     * running injection again on the same field does not add a second copy.
     */
    private fun addMockBeanAnnotation(psiElement: PsiElement, targetClass: PsiClass) {
        val uElement = psiElement.toUElement() as? UDeclaration
        val annotationFqn = mockType.getAnnotationFqn(psiElement.project)
        val mockitoAnnotation = uElement?.findAnnotation(annotationFqn)
        if (mockitoAnnotation == null) {
            val annotationInfo = AnnotationInfo(annotationFqn)
            // If the field has no UAST declaration form, or there is no AnnotationAppender for the
            // target class, the field is left without the annotation and no error is raised.
            if (uElement != null) {
                AnnotationAppender.getInstance(targetClass)?.appendWithoutMethods(uElement, arrayOf(annotationInfo), false)
            }
        }
    }

}

class MockitoMockBeanInjector : MockitoBeanInjector(MockType.MOCK_BEAN)

class MockitoSpyBeanInjector : MockitoBeanInjector(MockType.SPY_BEAN)
