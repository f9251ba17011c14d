/*
 * Adds a package to the base packages of Spring Boot's `@ConfigurationPropertiesScan` annotation
 * on a class, creating the annotation first when the class lacks it. `addPackage` finds or writes
 * the annotation and reads the packages it already covers, which come from `value`, `basePackages`
 * and `basePackageClasses`, or from the class's own package when none are declared. It stops early
 * when the new package falls under one of those. Kotlin classes are changed through
 * `AnnotationWriter`'s array append. Java annotations are edited by parsing a throwaway annotation
 * from text with `PsiElementFactory` and grafting its attribute value, or one array element of it,
 * into the real annotation.
 */
package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampjpb.util.`package`
import com.telsaria.ampjpb.util.commaElement
import com.telsaria.ampjpb.util.hasAttributes
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.service.annotation.AnnotationWriter
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiArrayInitializerMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiNameHelper
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.annotations.TestOnly

@Service(Service.Level.PROJECT)
class ConfigurationPropertiesScanEditor(private val project: Project) {

    /**
     * Returns true when the package was written and false when an existing entry already covers
     * it. It throws when the annotation cannot be created or an attribute has a shape other than a
     * string literal or an array initializer.
     */
    @RequiresWriteLock
    fun addPackage(psiClass: PsiClass, aPackage: String): Boolean {
        val annotationWriter = AnnotationWriter.getInstanceForElement(psiClass)
        // An annotation already on the class is reused. Otherwise one is added, and a null result
        // from the writer ends in a `RuntimeException`.
        val annotation = findAnnotation(psiClass)
            ?: annotationWriter.addAnnotation(psiClass, "org.springframework.boot.context.properties.ConfigurationPropertiesScan")
            ?: throw RuntimeException("Could not annotate class ${psiClass.name} with org.springframework.boot.context.properties.ConfigurationPropertiesScan")

        // The check uses `isSubpackageOf`, so adding `com.a.b` when `com.a` is declared returns
        // false. The same happens when nothing is declared and the class itself lives in `com.a`.
        if (isPackageDeclared(annotation, psiClass, aPackage))
            return false

        if (psiClass.language.id == "kotlin") {
            val basePackagesAlias = computeBasePackagesAlias(annotation)
            annotationWriter.appendArrayValue(annotation, basePackagesAlias, aPackage.getQuoted())
            return true
        }

        // `findAttributeValue` also yields the default value, so an undeclared `value` shows up as
        // an array initializer rather than null.
        val valueValue = annotation.findRequiredAttributeValue("value")

        // A single string such as `"com.a"` is rewritten as `{"com.a", "com.b"}` under the same
        // attribute.
        if (valueValue is PsiLiteralExpression) {
            val declaredPackage = valueValue.evaluate(annotation, psiClass)
            annotation.setDeclaredAttributeValue("value", "{${declaredPackage.getQuoted()}, ${aPackage.getQuoted()}}", psiClass)
            return true
        }

        if (valueValue is PsiArrayInitializerMemberValue) {
            val basePackagesAttrName = "basePackages"
            val basePackagesValue = annotation.findRequiredAttributeValue(basePackagesAttrName)

            if (basePackagesValue is PsiLiteralExpression) {
                val declaredPackage = basePackagesValue.evaluate(annotation, psiClass)
                annotation.setDeclaredAttributeValue(basePackagesAttrName, "{${declaredPackage.getQuoted()}, ${aPackage.getQuoted()}}", psiClass)
                return true
            }

            if (basePackagesValue is PsiArrayInitializerMemberValue) {
                // Append to whichever alias already holds more entries
                val (value, attrName) = if (valueValue.initializers.size >= basePackagesValue.initializers.size) {
                    valueValue to "value"
                } else {
                    basePackagesValue to basePackagesAttrName
                }

                val initializers = value.initializers

                // For an empty array the attribute becomes a plain string rather than braces, e.g.
                // `("com.b")` or `(basePackages = "com.b")`.
                if (initializers.isEmpty()) {
                    annotation.setDeclaredAttributeValue(attrName, aPackage.getQuoted(), psiClass)
                    return true
                }

                // The template text is e.g. `@...ConfigurationPropertiesScan(basePackages =
                // {"com.b"})`. Its first initializer is the ready-made literal node that gets
                // copied in.
                val templateAnnotation = psiElementFactory.createAnnotationFromText(createCPSAnnotationText(attrName, "{${aPackage.getQuoted()}}"), psiClass)
                val templateArray = (templateAnnotation.findRequiredAttributeValue(attrName) as? PsiArrayInitializerMemberValue)!!

                val newArrayElement = templateArray.initializers.first()

                // The new comma and element go before the last child, the closing brace, so
                // `{"com.a"}` becomes `{"com.a", "com.b"}`.
                val rBrace = value.children.last()

                value.addBefore(psiElementFactory.commaElement(), rBrace)
                value.addBefore(newArrayElement, rBrace)
                return true
            } else {
                throw ConfigurationPropertiesCreatorException.SomethingWentWrong(
                    "Unexpected type of attribute '$basePackagesAttrName' in annotation ${annotation.qualifiedName} of class ${psiClass.qualifiedName}"
                )
            }
        } else {
            throw ConfigurationPropertiesCreatorException.SomethingWentWrong(
                "Unexpected type of value attribute in annotation ${annotation.qualifiedName} of class ${psiClass.qualifiedName}"
            )
        }
    }

    /**
     * Reuses the first declared alias, with `value` checked before `basePackages`. With none
     * declared, it picks `basePackages` when `hasAttributes` reports true, and `value` otherwise.
     */
    private fun computeBasePackagesAlias(annotation: PsiAnnotation): String {
        val usedBasePackageAlias = annotation.readDeclaredBasePackages().keys.firstOrNull()

        if (usedBasePackageAlias != null) {
            return usedBasePackageAlias
        }

        if (annotation.hasAttributes()) {
            return "basePackages"
        }

        return "value"
    }

    private fun isPackageDeclared(annotation: PsiAnnotation, annotationOwningPsiClass: PsiClass, aPackage: String): Boolean {
        return readPackages(annotation, annotationOwningPsiClass).any { declaredPackage ->
            PsiNameHelper.isSubpackageOf(aPackage, declaredPackage)
        }
    }

    fun findAnnotation(psiClass: PsiClass): PsiAnnotation? {
        return psiClass.annotations.firstOrNull {
            it.qualifiedName == "org.springframework.boot.context.properties.ConfigurationPropertiesScan"
        }
    }

    @TestOnly
    fun readPackages(psiAnnotation: PsiAnnotation, owningClass: PsiClass): Set<String> {
        // Declared strings from both aliases are merged with the packages of the
        // `basePackageClasses` entries. The `Set` drops duplicates.
        val declaredPackages = psiAnnotation.readDeclaredBasePackages().values.flatten() + psiAnnotation.readDeclaredBasePackageClasses()
        // When nothing is declared, the owning class's package stands in. A class with no package
        // yields an empty set.
        return declaredPackages.toSet().ifEmpty {
            owningClass.`package`?.let { setOf(it) }
        }.orEmpty()
    }

    private fun PsiAnnotation.readDeclaredBasePackages(): Map<String, List<String>> {
        val map = mutableMapOf<String, List<String>>()
        // Only attributes written in the source count, since `findDeclaredAttributeValue` ignores
        // defaults. An alias present with an empty array still gets a key, which lets
        // `computeBasePackagesAlias` reuse it.
        listOf("value", "basePackages").asSequence().mapNotNull { alias ->
            readDeclaredArrayValues(alias)?.let { alias to it }
        }.forEach { map[it.first] = it.second }
        return map
    }

    private fun PsiAnnotation.readDeclaredBasePackageClasses(): List<String> {
        // `arrayAttributeValues` accepts either a single value or an array. Only class literals
        // are kept, and each is replaced by its class's package, so `Foo.class` in `com.a` gives
        // `com.a`. Entries whose class does not resolve are dropped.
        return AnnotationUtil.arrayAttributeValues(findRequiredAttributeValue("basePackageClasses"))
            .asSequence()
            .mapNotNull { it as? PsiClassObjectAccessExpression }
            .mapNotNull { it.resolvePackage() }
            .toList()
    }

    private fun PsiAnnotation.readDeclaredArrayValues(attributeName: String): List<String>? {
        val attributeValue = findDeclaredAttributeValue(attributeName) ?: return null
        // Non-string entries give null from `getStringAttributeValue` and are skipped.
        return AnnotationUtil.arrayAttributeValues(attributeValue)
            .mapNotNull { AnnotationUtil.getStringAttributeValue(it) }
    }

    private fun createCPSAnnotationText(
        attributeName: String,
        valueText: String
    ): String {
        return buildString {
            append("@org.springframework.boot.context.properties.ConfigurationPropertiesScan")
            append("(")
            // The `value` name is left out so the text uses positional form, e.g. `("value",
            // "{\"x\"}")` gives `@...ConfigurationPropertiesScan({"x"})`.
            if (attributeName != "value") {
                append(attributeName)
                append(" = ")
            }
            append(valueText)
            append(")")
        }
    }

    /**
     * Text cannot be set on an attribute directly, so it is parsed inside a whole annotation. The
     * resulting member value node is then passed to `PsiAnnotation`'s own
     * `setDeclaredAttributeValue`.
     */
    private fun PsiAnnotation.setDeclaredAttributeValue(
        attributeName: String,
        valueText: String,
        context: PsiElement
    ) {
        val annotation = psiElementFactory.createAnnotationFromText(createCPSAnnotationText(attributeName, valueText), context)
        val newAttributeValue = annotation.findRequiredAttributeValue(attributeName)
        setDeclaredAttributeValue(attributeName, newAttributeValue)
    }

    private fun PsiLiteralExpression.evaluate(
        annotation: PsiAnnotation,
        psiClass: PsiClass
    ): String {
        // Non-string constants, such as a number, end in an exception instead of being converted.
        return value as? String
            ?: throw ConfigurationPropertiesCreatorException.SomethingWentWrong(
                "Can not evaluate value of annotation '${annotation.qualifiedName}' in class '${psiClass.qualifiedName}'"
            )
    }

    /**
     * Wraps the text in double quotes, e.g. `com.b` becomes `"com.b"`. This form is used for both
     * the Java text and the Kotlin append.
     */
    private fun String.getQuoted() = "\"$this\""

    private fun PsiAnnotation.findRequiredAttributeValue(name: String): PsiAnnotationMemberValue {
        // Throws when neither a declared value nor a default exists for the name.
        return findAttributeValue(name) ?: throw IllegalStateException()
    }

    private fun PsiClassObjectAccessExpression.resolvePackage(): String? {
        // Returns null when the operand's type does not resolve to a class in the project.
        return operand.type.toPsiClass(project)?.`package`
    }

    /**
     * Looked up from the project on each access rather than cached.
     */
    private val psiElementFactory
        get() = PsiElementFactory.getInstance(project)

    companion object {

        fun getInstance(project: Project): ConfigurationPropertiesScanEditor {
            return project.service<ConfigurationPropertiesScanEditor>()
        }
    }
}
