/*
 * Links sequence-name strings inside an entity class to the project's database model. getEntityPsi
 * finds the enclosing entity and skips mapped superclasses. getSchemaModel picks the project
 * schema matching that entity's schema, or "public" when none is set. The matched schema's
 * sequence names drive both dbObjectNameExists and getVariants. The unresolved message quotes the
 * evaluated string, and resolve returns null, so the reference never navigates.
 */
package com.telsaria.ampsbb.sql.reference.impl.jpa

import com.telsaria.ampintellij.util.orIfEmpty
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.reference.DBSchemaBasedReference
import com.telsaria.ampsbb.sql.util.getProjectDbModel
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getContainingUClass

class SequenceNameReference(uExpression: UExpression) : DBSchemaBasedReference(uExpression) {

    override fun dbObjectNameExists(): Boolean {
        // A value that does not evaluate, or a class that is not an applicable entity, counts as
        // existing, so nothing is reported. A missing schema or sequence list counts as not found.
        val name = uExpression.evaluateString() ?: return true
        val entityPsi = getEntityPsi() ?: return true
        val schemaModel = getSchemaModel(entityPsi) ?: return false
        return schemaModel.sequences?.any {
            it.name == name
        } ?: return false
    }

    private fun getEntityPsi(): EntityPsi? {
        val uClass = uExpression.getContainingUClass() ?: return null
        val psiClass = uClass.javaPsi ?: return null
        val entityPsi = EntityPsi.getInstance(psiClass)

        // Returning null for mapped superclasses makes dbObjectNameExists return true and
        // getVariants return an empty array for them.
        if (entityPsi.isMappedSuperclass) return null
        return entityPsi
    }

    private fun getSchemaModel(entityPsi: EntityPsi): Schema? {
        // An empty entity schema falls back to "public", which also matches a schema without a
        // name.
        val schema = entityPsi.schema.orIfEmpty("public")

        val project = entityPsi.psiClass.project
        // a schema without a name matches any requested schema
        return getProjectDbModel(project).flatMap { it.schemas }
                .firstOrNull { it.name == null || it.name == schema }
    }

    override fun getUnresolvedMessage(): String {
        // A value that does not evaluate is shown as an empty name in the message.
        val name = uExpression.evaluateString() ?: ""
        return SQLBundle.message("inspection.UnresolvedDbReferenceInspection.Sequence", name)
    }

    override fun resolve(): PsiElement? {
        return null
    }

    override fun getVariants(): Array<LookupElement> {
        val entityPsi = getEntityPsi() ?: return emptyArray()
        val schemaModel = getSchemaModel(entityPsi) ?: return emptyArray()
        // A schema with no sequence list gives an empty completion array rather than failing.
        return schemaModel.sequences?.map { sequence ->
            LookupElementBuilder
                    .create(sequence.name)
                    .withAnalyticsEvent(CompletionId("jpa.sequence"))
        }?.toTypedArray() ?: emptyArray()
    }
}
