/*
 * Builds a soft reference from an attribute value to a column of a named table, using
 * LiquibaseReferenceManager for both lookup and completion. resolve finds the mapped member for
 * tableName and columnName, and gives null for a blank column name or any exception. getVariants
 * takes the table's attributes, converts each stored column through PhysicalNamingStrategy, keeps
 * those that pass filterColumnName, and turns them into case-insensitive lookup items labelled
 * with the member's field type. Subclasses narrow the completion list by overriding
 * filterColumnName.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.complition.ClassPropertyCompletionHelper
import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

internal open class TableColumnNameReference(
    val tableName: String,
    val columnName: String?,
    attributeValue: PsiElement,
    textRange: TextRange = ElementManipulators.getValueTextRange(attributeValue)) :
        PsiReferenceBase<PsiElement>(attributeValue, textRange), EmptyResolveMessageProvider {

    val project: Project = attributeValue.project

    private val referenceManager = LiquibaseReferenceManager.getInstance(project)

    override fun resolve(): PsiElement? {
        try {
            if (columnName.isNullOrBlank()) {
                return null
            }
            return referenceManager.findAttributeMember(tableName, columnName)
        } catch (e: Exception) {
            return null
        }
    }

    override fun getVariants(): Array<Any> {
        val tableAttributes = try {
            referenceManager.getTableAttributes(tableName)
        } catch (e: Exception) {
            // Control-flow exceptions such as cancellation must propagate in the IntelliJ
            // platform. Any other failure just yields an empty completion list.
            if (e is ControlFlowException) {
                throw e
            }
            return arrayOf()
        }

        val variants = mutableListOf<LookupElement>()
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        tableAttributes.forEach { attr ->
            val column = attr.column
            if (!column.isNullOrBlank()) {
                // The stored column is converted to its physical name, so completion shows the
                // same form the naming strategy produces. The !! assumes a non-null result for
                // non-blank input.
                val attrColumn = namingStrategy.toColumnName(column)!!
                if (filterColumnName(attrColumn)) {
                    val member = referenceManager.getAttributeMember(attr)
                    // Attributes with no resolvable member still appear, with "<unknown type>" as
                    // their type text.
                    val type = member?.let { ClassPropertyCompletionHelper.getFieldType(it)!! } ?: "<unknown type>"
                    val lookupElement = JpbLookupElements.element(attrColumn, type)
                        .withCaseSensitivity(false)
                        .withAnalyticsEvent(CompletionId("liquibase.column.xml"))
                    variants.add(lookupElement)
                }
            }
        }
        return variants.toTypedArray()
    }

    /**
     * This is the hook that subclasses use to hide candidates. The default accepts every column.
     */
    protected open fun filterColumnName(columnName: String): Boolean = true

    override fun getUnresolvedMessagePattern(): String {
        return "Unknown column ${columnName}"
    }

    /**
     * As a soft reference, an unresolved column is not reported as an error by the platform's
     * default highlighting.
     */
    override fun isSoft() = true
}
