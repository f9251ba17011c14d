/*
 * Finds, creates and edits Spring test configuration classes in a project. The query resolves the
 * TestConfiguration annotation class lazily and returns nothing when that class is not found.
 * Creation dispatches on the model's class info: it either generates a new class through the
 * language-specific TestClassGenerator and annotates it, or returns an existing class unchanged.
 * addImport edits an @Import annotation in place, adding the annotation first if it is absent, and
 * skips classes that are already listed. After each insertion, fully qualified references are
 * shortened into imports.
 */
package com.telsaria.ampsbb.test.service

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.appendArrayValue
import com.telsaria.ampsbb.service.annotation.getAnnotationAttribute
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.service.annotation.setAnnotationValue
import com.telsaria.ampsbb.test.model.TestConfigurationModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UClassLiteralExpression
import org.jetbrains.uast.toUElement

/**
 * One instance per project, obtained through getInstance.
 */
@Service(Service.Level.PROJECT)
class TestConfigurationManager(private val project: Project) {
    companion object {
        fun getInstance(project: Project): TestConfigurationManager {
            return project.service<TestConfigurationManager>()
        }
    }

    /**
     * Resolved lazily through the delegate and null when the annotation class cannot be found,
     * which makes queryTestConfigurations return an empty sequence.
     */
    private val configurationAnnotationPsi by project.libraryClass("org.springframework.boot.test.context.TestConfiguration")

    private val beanService = BeanService.getInstance(project)

    fun queryTestConfigurations(searchScope: GlobalSearchScope): Sequence<PsiClass> {
        val configurationAnnotationPsi = this.configurationAnnotationPsi
            ?: return emptySequence()

        // Results are deduplicated by qualified name, so a class that the recursive query returns
        // more than once appears only once.
        return beanService.queryAnnotatedBeansRecursive(
            searchScope,
            configurationAnnotationPsi
        ).distinctBy { psiClass -> psiClass.qualifiedName }
    }

    fun addImport(psiClass: PsiClass, classToImport: PsiClass) {
        // Needs a named class, because a local or anonymous class has no qualified name and throws
        // here.
        val qualifiedName = classToImport.qualifiedName!!
        addImport(psiClass, qualifiedName)
    }
    fun addImport(psiClass: PsiClass, classToImportFqn: String) {
        // Reuses an existing @Import or adds a new one, and leaves the class unchanged when
        // neither gives an element.
        val importAnnotation = psiClass.getAnnotationElement("org.springframework.context.annotation.Import")
            ?: psiClass.addAnnotation("org.springframework.context.annotation.Import") ?: return
        val valueAttribute = importAnnotation.getAnnotationAttribute("value")?.toUElement()
        // Handles both the array form, which UAST represents as a call expression, and a single
        // class literal, and ignores entries that are not class literals. For @Import({A.class,
        // B.class}) this yields the canonical names of A and B.
        val alreadyConfiguredClasses = when (valueAttribute) {
            is UCallExpression -> valueAttribute.valueArguments
                .filterIsInstance<UClassLiteralExpression>()
                .mapNotNull { literal -> literal.type }
                .map { type -> type.canonicalText }
            is UClassLiteralExpression -> valueAttribute.type?.canonicalText?.let { listOf(it) } ?: listOf()
            else -> listOf()
        }

        // Matching is by canonical text. With @Import(com.x.Foo.class) already present, a request
        // for com.x.Foo finds a match and nothing is appended.
        if (!alreadyConfiguredClasses.contains(classToImportFqn)) {
            val classValueAttribute = TestTemplates.getInstance(psiClass)?.classRef(classToImportFqn)
            if (classValueAttribute != null) {
                importAnnotation.appendArrayValue("value", classValueAttribute)
                // Shortening runs after the append, so the inserted fully qualified class
                // reference becomes an imported short name.
                TemplateHelper.getInstance(psiClass)?.shortenReferences(importAnnotation)
            }
        }
    }

    fun createTestConfiguration(model: TestConfigurationModel): UClass? {
        val classInfo = model.classInfo

        // Any other ClassInfo kind yields null, and so does a failed generation.
        return when (classInfo) {
            is NewClassInfo -> createNewTestConfiguration(classInfo, model.proxyBeanMethods)
            is ExistingClassInfo -> addToTestConfiguration(classInfo)
            else -> null
        }
    }

    private fun createNewTestConfiguration(newClassInfo: NewClassInfo, proxyBeanMethods: Boolean): UClass? {
        // The source language must resolve, because a null language throws here.
        val language = newClassInfo.sourceLanguage.language!!
        val testClass = LanguageServiceManager.getInstance(project)
            .getService(language, TestClassGenerator::class.java)
            ?.generateTestClass(newClassInfo) ?: return null

        val annotationDescriptor = testClass.javaPsi.addAnnotation("org.springframework.boot.test.context.TestConfiguration")
        // Spring defaults proxyBeanMethods to true, so the attribute is only written when it is
        // being disabled.
        if (!proxyBeanMethods) {
            annotationDescriptor?.setAnnotationValue("proxyBeanMethods", "false")
        }

        TemplateHelper.getInstance(testClass.javaPsi)?.shortenReferences(testClass.javaPsi)

        return testClass
    }

    private fun addToTestConfiguration(existingClassInfo: ExistingClassInfo): UClass? {
        val testConfiguration = existingClassInfo.psiClass

        // The existing class is returned without edits, and the result is null when the PSI class
        // has no UAST form.
        return testConfiguration.toUElement(UClass::class.java)
    }
}
