/*
 * Extracts name and value pairs from Kotlin enum classes reached through their Java light class.
 * Each entry's value comes from the first string literal inside it, else a numeric constant, else
 * the UAST-evaluated first argument. Entries with none of these are dropped.
 */
package com.telsaria.ampjpb.backend.enumd

import com.telsaria.ampjpb.model.EnumType.Value
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtConstantExpression
import org.jetbrains.kotlin.psi.KtEnumEntry
import org.jetbrains.kotlin.psi.KtLiteralStringTemplateEntry
import org.jetbrains.kotlin.psi.KtPrefixExpression
import org.jetbrains.uast.UEnumConstant
import org.jetbrains.uast.toUElement
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.psi.KtClassOrObject

class KtEnumParser : EnumParser {

    override fun getValues(javaClass: PsiClass): List<Value> {
        // Any PsiClass that is not a KtLightClass with a Kotlin origin fails here.
        val ktClass = javaClass.toKotlinClass()
        val ktEnumEntries = ktClass.declarations.filterIsInstance<KtEnumEntry>()
        return ktEnumEntries.mapNotNull {
            // For A("x") this yields x. For B(-5) it yields "-5", because the enclosing minus
            // prefix expression's text replaces the bare 5.
            val value = PsiTreeUtil.findChildOfType(
                it,
                KtLiteralStringTemplateEntry::class.java
            )?.text?.removeSuffix("\"")?.removePrefix("\"")
                ?: PsiTreeUtil.findChildOfType(it, KtConstantExpression::class.java)?.let { c ->
                    (c.parent as? KtPrefixExpression)?.takeIf { p -> p.operationReference.text == "-" }?.text ?: c.text
                }
                ?: run {
                    // Returning null from mapNotNull skips the entry rather than failing.
                    val uEnumEntry = it.toUElement() as? UEnumConstant ?: return@mapNotNull null
                    val uExpression = uEnumEntry.valueArguments.firstOrNull() ?: return@mapNotNull null
                    val evaluatedValue = uExpression.evaluate() ?: return@mapNotNull null
                    evaluatedValue
                }

            // evaluate() yields Any, so the value is converted with toString.
            Value(it.name, value.toString())
        }
    }

    override fun getValueFields(enumClass: PsiClass?): List<Pair<PsiField, PsiLiteralExpression?>> {
        // not implemented for Kotlin
        return arrayListOf()
    }
}

internal fun PsiClass.toKotlinClass(): KtClassOrObject {
    // The assert only checks when assertions are enabled; the cast below enforces the type
    // otherwise.
    assert(this is KtLightClass)
    return (this as KtLightClass).kotlinOrigin!!
}
