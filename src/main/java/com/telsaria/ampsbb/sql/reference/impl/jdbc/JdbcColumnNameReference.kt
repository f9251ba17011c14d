/*
 * Gives a string in a column annotation a reference that checks and completes column names against
 * a table model. The model is looked up again from the enclosing class on each use. The existence
 * check and the completion list both come back empty when no class or model is found. resolve
 * yields no target, so the reference offers no navigation.
 */
package com.telsaria.ampsbb.sql.reference.impl.jdbc

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.dbeaver.schema.model.Table
import com.telsaria.ampsbb.sql.reference.ColumnReference
import com.telsaria.ampsbb.sql.util.tableModel
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getContainingUClass

class JdbcColumnNameReference(uExpression: UExpression) : ColumnReference(uExpression) {

    override fun resolve(): PsiElement? {
        return null
    }

    /**
     * Recomputed on every read and never cached; it is null when the expression is outside a class
     * or when JdbcTablePsi gives no table model.
     */
    private val tableModel: Table?
        get() {
            val psiClass = uExpression.getContainingUClass()?.javaPsi ?: return null
            val jdbcTablePsi = JdbcTablePsi.getInstance(psiClass)
            return jdbcTablePsi.tableModel
        }

    override fun dbObjectNameExists(): Boolean {
        val schemaModel = tableModel ?: return false
        // The match is exact and case-sensitive, so "price" does not match a column named PRICE; a
        // null column list counts as no match.
        return schemaModel.columns?.any { it.name == uExpression.evaluateString() }
            ?: false
    }

    /**
     * Each completion item shows the column's type next to its name.
     */
    override fun getVariants(): Array<LookupElement> {
        val tableModel = tableModel ?: return arrayOf()
        return tableModel.columns.map { column ->
            LookupElementBuilder.create(column.name)
                .withTypeText(column.type)
                .withIcon(JpaIcons.Tree.Column)
                .withAnalyticsEvent(
                    CompletionId("jdbc.column")
                )
        }.toTypedArray()
    }
}
