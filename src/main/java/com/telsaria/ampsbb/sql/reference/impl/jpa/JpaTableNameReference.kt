/*
 * Links a string in a JPA table annotation to the project's database model. getSchemaModel finds
 * the enclosing class's entity schema, or "public" when none is set, and picks the matching schema
 * from the project model. dbObjectNameExists checks the string against that schema's table names,
 * and getVariants offers those names for completion. resolve returns null, so the reference never
 * navigates.
 */
package com.telsaria.ampsbb.sql.reference.impl.jpa

import com.telsaria.ampintellij.util.orIfEmpty
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.sql.reference.TableReference
import com.telsaria.ampsbb.sql.util.getProjectDbModel
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getContainingUClass

class JpaTableNameReference(uExpression: UExpression) : TableReference(uExpression) {


    override fun resolve(): PsiElement? {
        return null
    }

    override fun dbObjectNameExists(): Boolean {
        // Returns false when no schema matches or the schema has no table list, so the name is
        // then treated as not found.
        val schemaModel = getSchemaModel() ?: return false
        return schemaModel.tables?.any { table ->
            table.name == uExpression.evaluateString()
        } ?: return false
    }

    private fun getSchemaModel(): Schema? {
        val uClass = uExpression.getContainingUClass() ?: return null
        val psiClass = uClass.javaPsi ?: return null
        val jdbcTablePsi = EntityPsi.getInstance(psiClass)
        // An empty entity schema falls back to "public". For example, an entity with no schema set
        // is looked up in the "public" schema or in any schema without a name.
        val schema = jdbcTablePsi.schema.orIfEmpty("public")

        val project = psiClass.project
        // a schema without a name matches any requested schema
        return getProjectDbModel(project).flatMap { it.schemas }
                .firstOrNull { it.name == null || it.name == schema }
    }

    override fun getVariants(): Array<LookupElement> {
        val schemaModel = getSchemaModel() ?: return emptyArray()
        // Each table of the matched schema becomes one completion item, carrying the table icon
        // and the "jpa.table" analytics tag.
        return schemaModel.tables.map {
            LookupElementBuilder
                    .create(it.name)
                    .withIcon(JpaIcons.Tree.Table)
                    .withAnalyticsEvent(CompletionId("jpa.table"))
        }.toTypedArray()
    }
}
