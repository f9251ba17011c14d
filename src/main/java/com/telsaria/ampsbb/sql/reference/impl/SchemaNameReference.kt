/*
 * Checks and completes schema names against the project's database model, without resolving to any
 * element. Each existence check or variant request fetches the model again with getProjectDbModel.
 * It then flattens the schemas of all databases and compares or lists their names.
 */
package com.telsaria.ampsbb.sql.reference.impl

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.reference.DBSchemaBasedReference
import com.telsaria.ampsbb.sql.util.getProjectDbModel
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString

internal class SchemaNameReference(uExpression: UExpression) : DBSchemaBasedReference(uExpression) {

    override fun getUnresolvedMessage() =
            SQLBundle.message ("inspection.UnresolvedDbReferenceInspection.Schema", (uExpression.evaluateString() ?: ""))

    /**
     * A schema has no PSI target, so resolution always yields null. Whether the name is valid is
     * judged by dbObjectNameExists instead.
     */
    override fun resolve(): PsiElement? = null

    override fun dbObjectNameExists(): Boolean {
        val psiElement = uExpression.sourcePsi ?: return false
        val project = psiElement.project ?: return false
        val databases = getProjectDbModel(project)
        val schemas = databases.flatMap { it.schemas }
        // The comparison is exact and case-sensitive, for example "PUBLIC" does not match a schema
        // named "public". The expression is re-evaluated for each schema compared.
        return schemas.any { it.name == uExpression.evaluateString() }
    }

    override fun getVariants(): Array<LookupElement> {
        val psiElement = uExpression.sourcePsi ?: return arrayOf()
        val project = psiElement.project ?: return arrayOf()
        val databases = getProjectDbModel(project)
        val schemas = databases.flatMap { it.schemas }

        // Schemas with a null name are skipped. Each remaining name becomes a lookup item with the
        // schema icon, wrapped with an analytics event tagged "sql.schema". A name found in two
        // databases yields two items.
        return schemas.mapNotNull { (it.name)?.let { schemaName -> LookupElementBuilder.create(schemaName).withIcon(JpaIcons.Database.Schema) } }
                .map { withAnalyticsEvent(it, CompletionId("sql.schema")) }
                .toTypedArray()
    }
}
