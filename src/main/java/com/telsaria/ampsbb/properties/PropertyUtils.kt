/*
 * Chooses how to read the value by element kind. YAML scalars give their text value, .properties
 * values give their raw text, and anything else is converted to a UAST expression and evaluated.
 */
package com.telsaria.ampsbb.properties

import com.intellij.lang.properties.psi.impl.PropertyValueImpl
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.toUElement
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * The text value of an element that may hold property placeholders: a value in a .properties or
 * YAML file, or a string literal in code (for example the argument of @Value).
 */
object PropertyUtils {

    /** Null when the element carries no string value. */
    fun value(element: PsiElement): String? = when (element) {
        is YAMLScalar -> element.textValue
        is PropertyValueImpl -> element.text
        else -> element.toUElement(UExpression::class.java)?.let { value(it) }
    }

    /**
     * String literals are evaluated as injection hosts first. Other expressions fall back to
     * constant evaluation, where a non-string result gives null.
     */
    fun value(uExpression: UExpression): String? =
        (uExpression as? UInjectionHost)?.evaluateToString() ?: uExpression.evaluate() as? String
}
