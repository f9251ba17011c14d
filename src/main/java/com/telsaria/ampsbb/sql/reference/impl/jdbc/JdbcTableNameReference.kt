/*
 * Gives a string in a table annotation a reference that checks and completes table names against
 * one schema from the project's database model. The schema is picked again on each use, from the
 * schema name that JdbcTablePsi reports for the enclosing class. The existence check and the
 * completion list both come back empty when no class or schema is found. resolve yields no target.
 */
package com.telsaria.ampsbb.sql.reference.impl.jdbc

import com.telsaria.ampintellij.util.orIfEmpty
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.sql.reference.TableReference
import com.telsaria.ampsbb.sql.util.getProjectDbModel
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getContainingUClass

class JdbcTableNameReference(uExpression: UExpression) : TableReference(uExpression) {

    override fun resolve(): Nothing? {
        return null
    }

    private val schemaModel: Schema?
        get() {
            val psiClass = uExpression.getContainingUClass()?.javaPsi ?: return null
            val jdbcTablePsi = JdbcTablePsi.getInstance(psiClass)
            // "public" is the fallback that orIfEmpty is given for the schema name.
            val schemaName = jdbcTablePsi.schema.orIfEmpty("public")
            val schemas = getProjectDbModel(psiClass.project).flatMap { it.schemas }
            // Schemas from every model are flattened into one list, and the first that is unnamed
            // or named schemaName is taken. An unnamed schema listed earlier therefore wins over a
            // matching named one that comes later.
            return schemas.firstOrNull { it.name == null || it.name == schemaName }
        }

    override fun dbObjectNameExists(): Boolean {
        val schemaModel = schemaModel ?: return false
        // The match is exact and case-sensitive; a null table list counts as no match.
        return schemaModel.tables?.any { it.name == uExpression.evaluateString() }
            ?: false
    }

    override fun getVariants(): Array<LookupElement> {
        val schemaModel = schemaModel ?: return arrayOf()
        return schemaModel.tables.map { table ->
            LookupElementBuilder.create(table.name)
                .withIcon(JpaIcons.Tree.Table)
                .withAnalyticsEvent(
                    CompletionId("jdbc.table")
                )
        }.toTypedArray()
    }
}
