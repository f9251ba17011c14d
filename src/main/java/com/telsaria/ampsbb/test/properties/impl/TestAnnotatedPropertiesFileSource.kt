/*
 * Exposes the entries of an annotation's `properties` attribute as a file-backed property source,
 * holding the annotation through a smart pointer so it can be found again after PSI changes. The
 * property list is rebuilt from UAST on every read, and each entry is wrapped in a
 * TestAnnotatedProperty. Creating a property appends an array string and then re-reads that list
 * to find it.
 */
package com.telsaria.ampsbb.test.properties.impl

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.properties.impl.FilePropertySource
import com.telsaria.ampsbb.service.annotation.appendArrayValue
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.toUElement

/**
 * Annotation source is a set of properties declared in the `properties` attribute of a test annotation.
 */
class TestAnnotatedPropertiesFileSource private constructor(psiAnnotation: PsiAnnotation) : FilePropertySource(psiAnnotation.containingFile) {

    private val psiAnnotationPointer = psiAnnotation.createSmartPointer()
    val psiAnnotation: PsiAnnotation?
        get() = psiAnnotationPointer.element
    override val rootElement: PsiElement?
        get() = psiAnnotation

    override val isValid: Boolean
        get() = psiAnnotation?.isValid ?: false

    /**
     * An array initializer shows up as a call expression whose arguments are the entries. A single
     * string written without braces goes to the else branch and gives one property.
     */
    override val properties: List<TestAnnotatedProperty>
        get() = when (val attribute = psiAnnotation?.toUElement(UAnnotation::class.java)?.findDeclaredAttributeValue("properties")) {
            is UCallExpression -> attribute.valueArguments.map { createProperty(it) }
            null -> emptyList()
            else -> listOf(createProperty(attribute))
        }

    override fun createProperty(key: String, value: String, position: PropertyCreationPosition): SpringProperty? {
        // The position argument is ignored, so the entry always lands at the end of the array as a
        // quoted "key=value" literal.
        psiAnnotation?.appendArrayValue("properties", "\"$key=$value\"")
        // Searching from the end returns the entry just appended, even if the key already occurred
        // earlier.
        return properties.lastOrNull { it.key == key }
    }

    override fun renameProperty(oldKey: String, newKey: String): SpringProperty {
        val property = findProperty(oldKey) ?: throw RuntimeException("Property not found")
        // Only the element text is rewritten and the current value is kept. The same instance is
        // returned, and its key is re-read from the PSI.
        property.psiElement?.let { PsiValueProvider.writeValueToValueHolder(it, "\"$newKey=${property.value}\"") }
        return property
    }

    override fun addComment(text: String, property: SpringProperty, needLineBreak: Boolean): PsiComment? {
        return null    //test properties cannot have comments, as all property list is inside one annotation attribute: properties = [prop1, prop2, prop3]
    }

    private fun createProperty(expression: UExpression) = TestAnnotatedProperty(this, expression.sourcePsi)

    companion object {
        operator fun invoke(psiAnnotation: PsiAnnotation): TestAnnotatedPropertiesFileSource {
            return psiAnnotation.cachedValue { TestAnnotatedPropertiesFileSource(psiAnnotation) }
        }
    }
}
