/*
 * A completion-only reference for boolean Liquibase attributes. resolve always returns null, so it
 * never points at a target element. The variants are "true" and "false", each wrapped in an
 * analytics event.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.intellij.psi.PsiElement

class LiquibaseBooleanReference(element: PsiElement) : LiquibaseReference(element) {
    override fun resolve(): PsiElement? {
        return null
    }

    override fun getVariants(): Array<Any> {
        val builders = arrayOf(
                JpbLookupElements.element("true", null),
                JpbLookupElements.element("false", null)
        )
        // Both variants are tagged with the same completion id that LiquibaseColumnTypeReference
        // uses.
        return builders.map { withAnalyticsEvent(it, CompletionId("liquibase.column.type.xml")) }.toTypedArray<Any>()
    }
}
