/*
 * Checks and completes a column name written in a string against a table from the project's
 * database model, chosen through the enclosing field. getTableModel prefers the table named by a
 * JoinTable annotation on the field and otherwise uses the containing entity's own table. resolve
 * never links anywhere, and dbObjectNameExists accepts the name whenever no table or constant
 * string is found.
 */
package com.telsaria.ampsbb.sql.reference.impl.jpa

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.dbeaver.schema.model.Table
import com.telsaria.ampsbb.sql.reference.ColumnReference
import com.telsaria.ampsbb.sql.util.getProjectDbModel
import com.telsaria.ampsbb.sql.util.tableModel
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UField
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getParentOfType

class JoinColumnReference(uExpression: UExpression) : ColumnReference(uExpression) {

    override fun resolve(): PsiElement? {
        return null
    }

    override fun dbObjectNameExists(): Boolean {
        // An unknown table or a non-constant value counts as existing, so this returns false only
        // when a known table lacks the name.
        val table = getTableModel() ?: return true
        val columnName = uExpression.evaluateString() ?: return true
        return table.columns.any {
            it.name == columnName
        }
    }

    private fun getTableModel(): Table? {
        val project = uExpression.sourcePsi?.project ?: return null
        val uField = uExpression.getParentOfType<UField>() ?: return null
        // The javax annotation is tried before the jakarta one, and the first annotation found
        // wins.
        val joinTable = listOf("javax.persistence", "jakarta.persistence")
            .map { "$it.JoinTable" }
            .firstNotNullOfOrNull { uField.findAnnotation(it) }

        val dataBases = getProjectDbModel(project)

        if (joinTable != null) {
            // A JoinTable without a constant name gives no table at all, instead of falling back
            // to the entity's table.
            val joinTableName = joinTable.findAttributeValue("name")?.evaluateString() ?: return null
            // The first table with that name across all databases and schemas is taken, so
            // same-named tables elsewhere are never considered.
            return dataBases.flatMap {
                it.schemas
            }.flatMap {
                it.tables
            }.firstOrNull {
                it.name == joinTableName
            }
        }

        // The class is used only if it is an entity. A mapped superclass yields null rather than a
        // table.
        val entity = uField.getContainingUClass()?.javaPsi.takeIf { EntityUtil.isEntity(it) }?.let { EntityPsi.getInstance(it) }
        return if (entity?.isMappedSuperclass == true) {
            null
        } else {
            entity?.tableModel
        }
    }

    override fun getVariants(): Array<LookupElement> {
        val columns = getTableModel()?.columns ?: return emptyArray()
        return columns.map { column ->
            LookupElementBuilder.create(column.name)
                .withIcon(JpaIcons.Tree.Column)
                .withTypeText(column.type)
                .withAnalyticsEvent(CompletionId("jpa.column"))
        }.toTypedArray<LookupElement>()
    }
}
