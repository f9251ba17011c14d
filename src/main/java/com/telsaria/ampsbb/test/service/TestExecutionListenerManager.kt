/*
 * Finds, creates and registers Spring TestExecutionListener implementations. The query searches
 * every inheritor of the listener interface in the given scope and keeps only concrete,
 * non-package-private classes; it returns nothing when the interface is not found.
 * addTestExecutionListener appends a listener to a test class's @TestExecutionListeners
 * annotation, creating the annotation when missing and skipping listeners already present. New
 * listeners are generated by the language-specific TestClassGenerator, given the interface, and
 * then have their references shortened.
 */
package com.telsaria.ampsbb.test.service

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.appendArrayValue
import com.telsaria.ampsbb.service.annotation.getAnnotationAttribute
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UClassLiteralExpression
import org.jetbrains.uast.toUElement

@Service(Service.Level.PROJECT)
class TestExecutionListenerManager(val project: Project) {
    companion object {
        fun getInstance(project: Project): TestExecutionListenerManager {
            return project.service<TestExecutionListenerManager>()
        }
    }

    /**
     * Lazily resolved, and null when TestExecutionListener cannot be found.
     */
    private val testExecutionListenerPsi by project.libraryClass("org.springframework.test.context.TestExecutionListener")

    fun queryTestExecutionListeners(searchScope: GlobalSearchScope): Sequence<PsiClass> {
        return testExecutionListenerPsi?.let {
            // The deep search (true) also returns indirect implementations, such as a class
            // extending an abstract listener base. The filter then drops interfaces, abstract
            // classes and package-private classes.
            ClassInheritorsSearch.search(it, searchScope, true)
                .asSequence()
                .filter { psiClass ->
                    !psiClass.isInterface &&
                            !psiClass.hasModifierProperty(PsiModifier.ABSTRACT) &&
                            !psiClass.hasModifierProperty(PsiModifier.PACKAGE_LOCAL)
                }
        } ?: emptySequence()
    }

    fun addTestExecutionListener(psiClass: PsiClass, listenerPsiClass: PsiClass) {
        // Reuses or creates the annotation, and returns without change when neither gives an
        // element.
        val annotation = psiClass.getAnnotationElement("org.springframework.test.context.TestExecutionListeners")
            ?: psiClass.addAnnotation("org.springframework.test.context.TestExecutionListeners")
            ?: return

        // Listeners may be declared either via the "listeners" attribute or its "value" alias
        val listenersAttributeName = if (annotation.hasAttribute("listeners")) "listeners" else "value"
        // Reading and appending use the same attribute name, so the duplicate check and the
        // insertion act on the same list.
        val valueAttribute = annotation.getAnnotationAttribute(listenersAttributeName)?.toUElement()

        // The array form yields every class-literal entry, a single literal yields one name, and
        // anything else yields an empty list. For example, listeners = {A.class, B.class} gives
        // the canonical names of A and B.
        val alreadyImportedClasses = when (valueAttribute) {
            is UCallExpression -> valueAttribute.valueArguments
                .filterIsInstance<UClassLiteralExpression>()
                .mapNotNull { literal -> literal.type }
                .map { type -> type.canonicalText }
            is UClassLiteralExpression -> valueAttribute.type?.canonicalText?.let { listOf(it) } ?: listOf()
            else -> listOf()
        }

        // A listener already listed under its canonical name is left alone, so repeated calls add
        // it only once.
        if (!alreadyImportedClasses.contains(listenerPsiClass.qualifiedName)) {
            // The listener must have a qualified name, or this throws.
            val classValueAttribute = TestTemplates.getInstance(psiClass)?.classRef(listenerPsiClass.qualifiedName!!)
            if (classValueAttribute != null) {
                annotation.appendArrayValue(listenersAttributeName, classValueAttribute)
                TemplateHelper.getInstance(psiClass)?.shortenReferences(annotation)
            }
        }
    }

    fun createTestExecutionListener(newClassInfo: NewClassInfo) : UClass? {
        // Throws when the source language cannot be resolved.
        val language = newClassInfo.sourceLanguage.language!!
        val testClass = LanguageServiceManager.getInstance(project)
            .getService(language, TestClassGenerator::class.java)
            ?.generateTestClass(newClassInfo) ?: return null

        val templateHelper = TemplateHelper.getInstance(testClass.javaPsi)
        // The interface is added by its fully qualified name, and the shortenReferences call that
        // follows turns it into an import, so the two steps must stay in this order.
        templateHelper?.addInterfaceToClass(testClass.javaPsi, "org.springframework.test.context.TestExecutionListener")

        templateHelper?.shortenReferences(testClass.javaPsi)

        // The class is returned even when no TemplateHelper is available, in which case it does
        // not implement the interface.
        return testClass
    }
}
