/*
 * A template macro that turns a topic name string into a camel-case method name ending in Topic.
 */
package com.telsaria.ampsbb.kafka.topic

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.macro.MacroBase
import com.intellij.openapi.util.text.StringUtil

class NewTopicMethodName : MacroBase("newTopicMethodName", "newTopicMethodName(<string>)") {

  override fun calculateResult(params: Array<Expression>, context: ExpressionContext, quick: Boolean): Result? {
    val text = getTextResult(params, context) ?: return null

    // Example: orders.created_v2 splits into orders, created and v2, joins as OrdersCreatedV2,
    // gains the suffix as OrdersCreatedV2Topic and becomes ordersCreatedV2Topic. Leading digits
    // are dropped only after joining, and an empty or all-symbol input yields topic.
    return text
        .filter { it in 'A'..'Z' || it in 'a'..'z' || it.isDigit() || it == '.' || it == '_' }
        .split(Regex("([_.])"))
        .asSequence()
        .filter { it.isNotBlank() }
        .map { StringUtil.capitalize(it) }
        .joinToString("")
        .let { if (it.endsWith("topic", true)) it else "${it}Topic" }
        .dropWhile { it.isDigit() }
        .let { StringUtil.decapitalize(it) }
        .let { TextResult(it) }
  }
}
