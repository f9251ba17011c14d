/*
 * Turns a newly created Hibernate event listener file into a Spring component that registers
 * itself with Hibernate after construction. initHibernateEventFile lets the superclass create the
 * file, then annotates the class with @Component and injects an EntityManagerFactory field named
 * entityManagerFactory. It then asks the language subclass for the post-construct method text and
 * inserts that method into the class. Subclasses supply this text along with lineSeparator and
 * callSymbol, which calculatePrependListeners uses to build one registration call per selected
 * event. SpringHibernateEventProvider obtains the subclass for a language through the companion
 * object.
 */
package com.telsaria.ampsbb.hibernate.event

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventCreator
import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventModel
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.service.annotation.AnnotationWriter
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.endOffset

abstract class SpringHibernateEventCreator(project: Project) : HibernateEventCreator(project) {

    override fun initHibernateEventFile(element: PsiElement, model: HibernateEventModel): PsiFile? {
        val hibernateEventFile = super.initHibernateEventFile(element, model) ?: return null

        val templateHelper = TemplateHelper.getInstance(element) ?: return null

        val psiClass = templateHelper.getClass(hibernateEventFile) ?: return null

        val annotationWriter = AnnotationWriter.getInstance(element) ?: return null
        annotationWriter.addAnnotation(
            psiClass,
            "org.springframework.stereotype.Component"
        )

        // The factory's fully qualified name is looked up for the element's module.
        // findLibraryClass returns null when that class is not found, which stops the rest of the
        // setup.
        val beanFqn = JavaEeClasses.Persistence.EntityManagerFactory.getFqn(project, element.module())
        val beanClass = findLibraryClass(project, beanFqn) ?: return null

        // The field name must stay entityManagerFactory, because both generated post-construct
        // texts call entityManagerFactory.unwrap.
        BeanInjector.getInstance(project, psiClass)
            .injectBean(psiClass, beanClass, "entityManagerFactory")

        val methodText = postConstructMethodText(psiClass, model)

        val newMethod = templateHelper.createMethodFromText(methodText, psiClass)

        // Add the method after the last method of the class, or at the end of the class body.
        val offset = psiClass.methods
            .lastOrNull()
            ?.endOffset
            ?: psiClass.endOffset - 1

        // When the class has no methods, the offset is one before the class's end offset, so the
        // new method goes inside the body rather than after the closing brace.
        val method = templateHelper.addElementToClass(psiClass, newMethod, offset)
            ?: return null

        // Find all the reference inside the method that can be shortened and apply it
        templateHelper.shortenReferences(method)

        return hibernateEventFile
    }

    protected fun getPostConstructFqn(psiClass: PsiClass): String =
        JavaEeClasses.Annotation.PostConstruct.getFqn(project, psiClass.module())

    /**
     * Emits one call per event in the order of model.events, each ending with lineSeparator. With
     * events A and B and the Java symbols, the result is
     * registry.prependListeners(org.hibernate.event.spi.EventType.A,
     * this);registry.prependListeners(org.hibernate.event.spi.EventType.B, this);. No events yield
     * an empty string.
     */
    protected fun calculatePrependListeners(model: HibernateEventModel): String = buildString {
        for (listener in model.events) {
            val eventName = listener.eventName

            append("registry$callSymbol")
            append("prependListeners(org.hibernate.event.spi.EventType.")
            append(eventName)
            append(", this)")
            append(lineSeparator)
        }
    }

    protected abstract fun postConstructMethodText(psiClass: PsiClass, model: HibernateEventModel): String

    /**
     * Appended after every registration call, the last one included.
     */
    protected abstract val lineSeparator: Char
    /**
     * Placed between registry and prependListeners in each call.
     */
    protected abstract val callSymbol: String

    companion object : HLanguageService.Provider<SpringHibernateEventCreator>(
        SpringHibernateEventCreator::class.java)
}
