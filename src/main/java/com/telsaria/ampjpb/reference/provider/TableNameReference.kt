/*
 * A reference from a table name to the element that owns it. resolve returns null for a blank name
 * or on any exception. Completion lists every table from getAllTables, showing the owning class's
 * package as type text and accepting the class name as an extra lookup string.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement

/**
 * referenceManager is inherited from LiquibaseReference.
 */
internal class TableNameReference(val tableName: String?, psiElement: PsiElement)
    : LiquibaseReference(psiElement), EmptyResolveMessageProvider {

    override fun resolve(): PsiElement? {
        try {
            if (tableName.isNullOrBlank()) {
                return null
            }
            return referenceManager.findTableOwnerElementByTableName(tableName)
        } catch (e: Exception) {
            return null
        }
    }

    override fun getVariants(): Array<Any> {
        return referenceManager.getAllTables()
            .mapNotNull { (key, value) -> createOption(value, key) }
            .toTypedArray()
    }

    private fun createOption(psiElement: PsiElement, tableName: String): LookupElement? {
        // Tables whose element has no containing class are dropped by the mapNotNull in
        // getVariants.
        val psiClass = psiElement.getContainingClass() ?: return null
        val packageName = EntityUtil.getPackageName(psiClass)

        return JpbLookupElements.element(tableName, packageName)
            .withLookupStrings(listOf(tableName, psiClass.name))
            .withCaseSensitivity(false)
            .withAnalyticsEvent(CompletionId("liquibase.table.xml"))
    }

    /**
     * Returns the element unchanged, so renaming the target never rewrites this attribute value.
     */
    override fun handleElementRename(newElementName: String): PsiElement {
        return myElement
    }

    override fun getUnresolvedMessagePattern(): String {
        return "Unknown table '${tableName}'"
    }

}
