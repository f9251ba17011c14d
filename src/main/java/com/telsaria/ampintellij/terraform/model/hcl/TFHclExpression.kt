/*
 * Defines expressions that can render themselves as text, plus helpers that flatten a select chain
 * into its parts and turn plain values into expressions.
 */
package com.telsaria.ampintellij.terraform.model.hcl

import com.intellij.openapi.util.text.StringUtil
import kotlin.math.ceil
import kotlin.math.floor

interface TFHclExpression : TFHclElement {
    fun asText(): String
}

/**
 * Parents that are selects are expanded recursively, so the list runs from the root expression
 * down to this select's own field.
 */
fun TFHclSelect.getExpressions(): List<TFHclExpression> = buildList {
    parent?.let {
        val expressions = (it as? TFHclSelect)?.getExpressions() ?: listOf(it)
        addAll(expressions)
    }
    field?.let { add(it) }
}

fun TFHclSelect.getExpressionsText(): List<String> {
    return getExpressions().map { it.asText() }
}

fun tfExpr(expr: String) = RawTFHclExpression.of(expr)

/**
 * A string starting with a double quote becomes an unquoted string literal, and any other string
 * becomes an identifier. Lists are converted element by element, with null elements dropped.
 */
fun parseTfExpression(value: Any?): TFHclExpression? {
    return when (value) {
        null -> null
        is String -> when (value.firstOrNull()) {
            '"' -> TFHclString.of(StringUtil.unquoteString((value)))
            else -> TFHclIdentifier.of(value)
        }
        is Number -> {
            // For example, 3.0 ends as Long 3 and 2.5 stays 2.5. Any other value type falls back
            // to its toString text.
            val doubleValue = value.toDouble()
            // whole numbers are kept whole, in full through Long
            TFHclNumber.of(if (ceil(doubleValue) == floor(doubleValue)) doubleValue.toLong() else doubleValue)
        }
        is List<*> -> tfArray(value.mapNotNull { parseTfExpression(it) })
        else -> tfExpr(value.toString())
    }
}
