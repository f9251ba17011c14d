/*
 * Reads and edits Spring and JUnit test annotations on classes and methods in the IDE's PSI tree.
 * Getters find an annotation element and pull one attribute from it, and most of them are wrapped
 * in cachedValue so repeated reads can reuse a result. Setters add, rewrite or delete annotation
 * elements and attribute text. Enum attributes go through one private pair of helpers: the getter
 * matches the stored constant by name, and the setter writes a fully qualified constant and then
 * shortens it. Some setters create a missing annotation first, while others do nothing unless the
 * annotation already exists.
 */
package com.telsaria.ampsbb.test.service.impl

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.getDeclaredStringArray
import com.telsaria.ampjpb.util.getEnumValue
import com.telsaria.ampjpb.util.getStringAttributeValue
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.getAnnotationAttribute
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.service.annotation.setAnnotationValue
import com.telsaria.ampsbb.test.context.springboottest.UseMainMethod
import com.telsaria.ampsbb.test.context.springboottest.WebEnvironment
import com.telsaria.ampsbb.test.model.DirtiesContext
import com.telsaria.ampsbb.test.model.DirtiesContextMethodMode
import com.telsaria.ampsbb.test.model.TestExecutionListenersMergeMode
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.telsaria.ampsbb.type.PsiValueProvider
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClassLiteralExpression
import org.jetbrains.uast.toUElement
import java.util.EnumSet

/**
 * The project is used to choose which WebMvcTest package applies and to resolve class literals
 * into PsiClass instances.
 */
class SpringTestContextManagerImpl(val project: Project) : SpringTestContextManager {

    override fun isTestClass(psiClass: PsiClass): Boolean {
        if (with(SpringAnnotationUtil) {
                psiClass.hasAnyAnnotation(
                    "org.springframework.boot.test.context.SpringBootTest",
                    "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest",
                    "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest",
                    // Spring boot 4 changed the module of WebMvcTest
                    "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest",
                )
            }
        ) {
            return true
        }

        // The ExtendWith annotation is looked up directly on the class, so a class that lacks it
        // returns false at this point.
        val runWithAnnotation = psiClass.getAnnotation("org.junit.jupiter.api.extension.ExtendWith") ?: return false
        val runnerClass = StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(runWithAnnotation, "value")
            ?: return false
        return runnerClass == "org.springframework.test.context.junit.jupiter.SpringExtension"
    }

    override fun setDisplayName(psiMethod: PsiMethod, value: String?) {
        if (value.isNullOrBlank()) {
            getAnnotationElement(psiMethod, "org.junit.jupiter.api.DisplayName")?.delete()
            return
        }

        val displayNameAnnotation = getAnnotationElement(psiMethod, "org.junit.jupiter.api.DisplayName")
            ?: psiMethod.addAnnotation("org.junit.jupiter.api.DisplayName")

        // addAnnotation can return null, and in that case nothing is written.
        if (displayNameAnnotation != null) {
            displayNameAnnotation.setAnnotationValue(null, "\"$value\"")
        }
    }

    override fun getDisplayName(psiMethod: PsiMethod): String? = psiMethod.cachedValue("test-displayName") {
        getAnnotationElement(psiMethod, "org.junit.jupiter.api.DisplayName")?.getStringAttributeValue("value")
    }

    /**
     * Adds the marker annotation only when it is missing and deletes it only when it is present,
     * so repeated calls with the same value leave the source unchanged.
     */
    override fun setRecordApplicationEvents(psiClass: PsiClass, value: Boolean) {
        val psiAnnotation = getAnnotationElement(
            psiClass,
            "org.springframework.test.context.event.RecordApplicationEvents"
        )

        if (value) {
            if (psiAnnotation == null) {
                psiClass.addAnnotation("org.springframework.test.context.event.RecordApplicationEvents")
            }
        } else {
            if (psiAnnotation != null) {
                psiAnnotation.delete()
            }
        }
    }

    override fun getRecordApplicationEvents(psiClass: PsiClass): Boolean = psiClass.cachedValue("test-recordApplicationEvents") {
        psiClass.hasAnnotation("org.springframework.test.context.event.RecordApplicationEvents")
    }

    /**
     * Gives null when the annotation or its mergeMode attribute is absent, or when the stored
     * constant name matches no enum constant.
     */
    override fun getTestExecutionListenersMergeMode(psiClass: PsiClass): TestExecutionListenersMergeMode? =
        psiClass.getEnumValue(
            annotationFqn =  "org.springframework.test.context.TestExecutionListeners",
            attributeName = "mergeMode"
        )

    override fun setTestExecutionListenersMergeMode(psiClass: PsiClass, value: TestExecutionListenersMergeMode?) {
        getAnnotationElement(
            psiClass,
            "org.springframework.test.context.TestExecutionListeners"
        ) ?: return

        psiClass.setEnumValue(
            annotationFqn = "org.springframework.test.context.TestExecutionListeners",
            attributeName = "mergeMode",
            fqnPrefix = "org.springframework.test.context.TestExecutionListeners.MergeMode",
            value = value
        )
    }

    override fun setDirtiesContextClassMode(psiClass: PsiClass, value: DirtiesContext?) {
        if (value == null) {
            getAnnotationElement(psiClass, "org.springframework.test.annotation.DirtiesContext")?.delete()
            return
        }

        // If addAnnotation fails, setEnumValue finds no annotation and returns without writing
        // anything.
        getAnnotationElement(psiClass, "org.springframework.test.annotation.DirtiesContext")
            ?: psiClass.addAnnotation("org.springframework.test.annotation.DirtiesContext")

        psiClass.setEnumValue(
            annotationFqn = "org.springframework.test.annotation.DirtiesContext",
            attributeName = "classMode",
            fqnPrefix = "org.springframework.test.annotation.DirtiesContext.ClassMode",
            value = value
        )
    }

    override fun getDirtiesContextClassMode(psiClass: PsiClass): DirtiesContext? =
        psiClass.getEnumValue(
            annotationFqn =  "org.springframework.test.annotation.DirtiesContext",
            attributeName = "classMode"
        )

    /**
     * Works like the class-level variant, but writes methodMode under the MethodMode prefix.
     */
    override fun setDirtiesContextMethodMode(psiMethod: PsiMethod, value: DirtiesContextMethodMode?) {
        if (value == null) {
            getAnnotationElement(psiMethod, "org.springframework.test.annotation.DirtiesContext")?.delete()
            return
        }

        getAnnotationElement(psiMethod, "org.springframework.test.annotation.DirtiesContext")
            ?: psiMethod.addAnnotation("org.springframework.test.annotation.DirtiesContext")

        psiMethod.setEnumValue(
            annotationFqn = "org.springframework.test.annotation.DirtiesContext",
            attributeName = "methodMode",
            fqnPrefix = "org.springframework.test.annotation.DirtiesContext.MethodMode",
            value = value
        )
    }

    override fun getDirtiesContextMethodMode(psiMethod: PsiMethod): DirtiesContextMethodMode? =
        psiMethod.getEnumValue(
            annotationFqn =  "org.springframework.test.annotation.DirtiesContext",
            attributeName = "methodMode"
        )

    override fun getActiveProfiles(psiClass: PsiClass): List<String> = psiClass.cachedValue("test-activeProfiles(") {
        getAnnotationElement(
            psiClass,
            "org.springframework.test.context.ActiveProfiles"
        )?.getDeclaredStringArray("value") ?: emptyList()
    }

    /**
     * An empty list removes the annotation. Otherwise the annotation is reused or added, and if
     * adding fails the method returns without writing.
     */
    override fun setActiveProfiles(psiClass: PsiClass, profiles: List<String>) {
        if (profiles.isEmpty()) {
            psiClass.getAnnotation("org.springframework.test.context.ActiveProfiles")?.delete()
            return
        }

        val activeProfilesAnnotation = getAnnotationElement(
            psiClass,
            "org.springframework.test.context.ActiveProfiles"
        ) ?: psiClass.addAnnotation("org.springframework.test.context.ActiveProfiles") ?: return

        // Each profile is quoted, so dev and test become "dev" and "test", and the result is
        // written into value.
        activeProfilesAnnotation.setAnnotationValue(
            attributeName = "value",
            value = profiles.map {"\"$it\""}.ifEmpty { null }
        )
    }

    override fun getWebEnvironment(psiClass: PsiClass): WebEnvironment? = psiClass.getEnumValue(
        annotationFqn =  "org.springframework.boot.test.context.SpringBootTest",
        attributeName = "webEnvironment"
    )

    override fun setWebEnvironment(psiClass: PsiClass, webEnvironment: WebEnvironment?) {
        psiClass.setEnumValue(
            annotationFqn = "org.springframework.boot.test.context.SpringBootTest",
            attributeName = "webEnvironment",
            fqnPrefix = "org.springframework.boot.test.context.SpringBootTest.WebEnvironment",
            value = webEnvironment
        )
    }

    override fun getUseMainMethod(psiClass: PsiClass): UseMainMethod? = psiClass.getEnumValue(
        annotationFqn =  "org.springframework.boot.test.context.SpringBootTest",
        attributeName = "useMainMethod"
    )

    override fun setUseMainMethod(psiClass: PsiClass, useMainMethod: UseMainMethod?) {
        psiClass.setEnumValue(
            annotationFqn = "org.springframework.boot.test.context.SpringBootTest",
            attributeName = "useMainMethod",
            fqnPrefix = "org.springframework.boot.test.context.SpringBootTest.UseMainMethod",
            value = useMainMethod
        )
    }

    override fun getArgs(psiClass: PsiClass): List<String> = psiClass.cachedValue {
        getAnnotationElement(
            psiClass,
            "org.springframework.boot.test.context.SpringBootTest"
        )?.getDeclaredStringArray("args") ?: emptyList()
    }

    override fun setArgs(psiClass: PsiClass, args: List<String>) {
        val annotationElement = getAnnotationElement(
            psiClass,
            "org.springframework.boot.test.context.SpringBootTest"
        ) ?: return

        annotationElement.setAnnotationValue(
            attributeName = "args",
            value = args.map {"\"$it\""}.ifEmpty { null }
        )
    }

    /**
     * Gives null only when the annotation is absent. When the annotation is present, the attribute
     * is resolved and compared as text with true. A missing attribute resolves to null, whose text
     * is "null", so it reads as false rather than null.
     */
    override fun getUseDefaultFilters(psiClass: PsiClass, annotationFqn: String): Boolean? = psiClass.cachedValue {
        val annotationElement = getAnnotationElement(psiClass, annotationFqn) ?: return@cachedValue null
        val useDefaultFilters = annotationElement
            .findDeclaredAttributeValue("useDefaultFilters")
            ?.let {
                PsiValueProvider.resolvedValue(it)
            }
        useDefaultFilters.toString() == "true"
    }

    /**
     * A null value is passed on as a null attribute value. Nothing happens if the annotation is
     * missing.
     */
    override fun setUseDefaultFilters(psiClass: PsiClass, annotationFqn: String, value: Boolean?) {
        getAnnotationElement(psiClass, annotationFqn)?.setAnnotationValue(
            attributeName = "useDefaultFilters",
            value = value?.toString(),
        )
    }

    /**
     * The WebMvcTest package depends on the Spring Boot generation, and the literal syntax depends
     * on the source language. For Kotlin, FooController and " Bar " become [FooController::class,
     * Bar::class], and for Java they become {FooController.class, Bar.class}. An empty list is
     * still written, as [] or {}.
     */
    override fun setControllerClasses(psiClass: PsiClass, controllerClasses: List<String>) {
        val annotation = if (SpringUtil.isBoot4(project)) {
            "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
        } else {
            "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"
        }

        val annotationElement = getAnnotationElement(psiClass, annotation) ?: return

        val isKotlin = SourceLanguage.from(psiClass) == SourceLanguage.KOTLIN
        val value = if (isKotlin) {
            controllerClasses.joinToString(prefix = "[", postfix = "]", transform = { "${it.trim()}::class" }, separator = ", ")
        } else {
            controllerClasses.joinToString(prefix = "{", postfix = "}", transform = { "${it.trim()}.class" }, separator = ", ")
        }

        annotationElement.setAnnotationValue("value", value)
    }

    /**
     * Reads value and falls back to controllers. A single class literal yields a one-element list.
     * A call expression yields those of its arguments that are class literals. Literals that do
     * not resolve to a class are dropped.
     */
    override fun getControllerClasses(psiClass: PsiClass): List<PsiClass> = psiClass.cachedValue {
        val annotation = if (SpringUtil.isBoot4(project)) {
            "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
        } else {
            "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"
        }

        val annotationElement = getAnnotationElement(psiClass, annotation) ?: return@cachedValue emptyList()

        val value = annotationElement.getAnnotationAttribute("value") ?: annotationElement.getAnnotationAttribute("controllers")
        val uValue = value?.toUElement()

        // The result of this when expression is the value that cachedValue stores.
        when (uValue) {
            is UClassLiteralExpression -> uValue.type?.toPsiClass(project)?.let { listOf(it) } ?: emptyList()
            is UCallExpression -> uValue.valueArguments.filterIsInstance<UClassLiteralExpression>().mapNotNull { it.type?.toPsiClass(project) }
            else -> emptyList()
        }
    }

    override fun setShowSql(psiClass: PsiClass, value: Boolean?) {
        val annotationElement = getAnnotationElement(
            psiClass,
            "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest"
        ) ?: return

        annotationElement.setAnnotationValue(
            attributeName = "showSql",
            value = value?.toString(),
        )
    }

    override fun getShowSql(psiClass: PsiClass): Boolean? = psiClass.cachedValue {
        val annotationElement = getAnnotationElement(
            psiClass,
            "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest"
        ) ?: return@cachedValue null
        val showSql = annotationElement
            .findDeclaredAttributeValue("showSql")
            ?.let {
                PsiValueProvider.resolvedValue(it)
            }
        showSql.toString() == "true"
    }

    /**
     * The constant prefix points at the Spring Data BootstrapMode enum rather than a type nested
     * in DataJpaTest.
     */
    override fun setBootstrapMode(psiClass: PsiClass, value: JpaBootstrapMode?) {
        psiClass.setEnumValue(
            annotationFqn = "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest",
            attributeName = "bootstrapMode",
            fqnPrefix = "org.springframework.data.repository.config.BootstrapMode",
            value = value
        )
    }

    override fun getBootstrapMode(psiClass: PsiClass): JpaBootstrapMode? = psiClass.getEnumValue(
        annotationFqn =  "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest",
        attributeName = "bootstrapMode"
    )

    /**
     * T is reified so that its constants can be listed and matched by name against the stored
     * constant. A name with no matching constant gives null.
     */
    private inline fun <reified T : Enum<T>> PsiModifierListOwner.getEnumValue(
        annotationFqn: String,
        attributeName: String
    ): T? = cachedValue {
        getAnnotationElement(this, annotationFqn)
            ?.findDeclaredAttributeValue(attributeName)
            ?.getEnumValue()
                ?.let { value ->
                    EnumSet.allOf(T::class.java).firstOrNull { it.name == value }
                }
    }

    /**
     * Requires the annotation to exist. A non-null value is written as prefix.NAME, so a constant
     * named AFTER_CLASS under the ClassMode prefix becomes
     * org.springframework.test.annotation.DirtiesContext.ClassMode.AFTER_CLASS.
     */
    private fun <T : Enum<T>> PsiModifierListOwner.setEnumValue(
        annotationFqn: String,
        attributeName: String,
        fqnPrefix: String,
        value: T?
    ) {
        val psiAnnotation = getAnnotationElement(this, annotationFqn) ?: return
        psiAnnotation.setAnnotationValue(
            attributeName = attributeName,
            value = value?.let {"$fqnPrefix.${it.name}"}
        )
        // Shortens the fully qualified constant just written. If no TemplateHelper instance is
        // returned, the text stays fully qualified.
        TemplateHelper.getInstance(psiAnnotation)?.shortenReferences(psiAnnotation)
    }
}
