/*
 * Wraps one string expression from a test annotation's property list and reads it as a key and a
 * value by evaluating the expression to a constant string and splitting it. Key and value come
 * from one parsed pair that is cached against the element. Writing a non-blank value replaces the
 * whole literal with "key=value", and writing a blank value deletes the entry.
 */
package com.telsaria.ampsbb.test.properties.impl

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.generate.UastCodeGenerationPlugin
import org.jetbrains.uast.generate.getUastElementFactory

/**
 * Property which is part of property list inside test annotation, e.g.:
 * ```java
 * @TestPropertySource(properties = {"some-property-key=some-value"})
 * ```
 */
class TestAnnotatedProperty(override val source: PropertySource, psiElement: PsiElement?) : SpringProperty {

    private val psiElementPointer = psiElement?.createSmartPointer()

    private fun keyValue(): Pair<String, String>? {
        val psiElement = psiElement ?: return null
        return psiElement.cachedValue {
            // An expression that cannot be evaluated to a constant string gives null, so both key
            // and value read as empty.
            val canonicalText = psiElement.toUElement(UExpression::class.java)?.let { UastUtils.evaluateString(it) } ?: return@cachedValue null
            // The first separator in list order that appears anywhere in the text wins. "a=b c"
            // splits on "=" into "a" and "b c", and "a:b" splits on ":".
            PROPERTY_SPLITTERS.firstOrNull { splitter -> canonicalText.contains(splitter) }?.let { splitter ->
                val keyValue = canonicalText.split(splitter)
                // More than one occurrence of the chosen separator, as in "a=b=c", gives three
                // parts and so no pair.
                if (keyValue.size == 2) keyValue[0] to keyValue[1] else null
            }
        }
    }

    override val key: String
        get() = keyValue()?.first ?: ""

    override var value: String
        get() = keyValue()?.second ?: ""
        set(value) {
        if (value.isNotBlank()) {
            val psiElement = psiElement ?: return
            val project = psiElement.project
            val uElement = psiElement.toUElement(UExpression::class.java) ?: return
            // The current key is read before the replacement, so it is kept, and the new literal
            // always uses "=" whatever separator was there before.
            val valuePsi = uElement.getUastElementFactory(project)?.createStringLiteralExpression("$key=$value", uElement.sourcePsi) ?: return
            if (uElement != valuePsi) {
                val replaced = UastCodeGenerationPlugin.byLanguage(uElement.lang)?.replace(uElement, valuePsi, UExpression::class.java)
                if (replaced == null) {
                    Logger.getInstance(UastCodeGenerationPlugin::class.java).warn("failed replacing the $uElement with $valuePsi")
                }
            }
        } else {
            delete()
        }
    }

    override val psiElement get() = psiElementPointer?.element

    override val isValid: Boolean get() = psiElement?.isValid ?: false
    override fun delete() {
        psiElement?.delete()
    }

    companion object {
        private val PROPERTY_SPLITTERS = listOf("=", ":", " ") // separators accepted between key and value
    }
}
