/*
 * Resolves and checks a column name written as a string inside an annotation, against the table
 * behind the annotated member's type, and offers that table's columns for completion.
 * getReferencedTypeTablePsi walks from the string up to its annotation and then to the enclosing
 * member. It unwraps the member's type and returns table metadata only when the resulting class is
 * a JDBC table. resolve, dbObjectNameExists and getVariants each repeat that lookup on every call.
 */
package com.telsaria.ampsbb.sql.reference.impl.jdbc

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.type
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.sql.reference.ColumnReference
import com.telsaria.ampsbb.sql.util.tableModel
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getParentOfType

class MappedCollectionReference(uExpression: UExpression) : ColumnReference(uExpression) {

    private fun getReferencedTypeTablePsi(): JdbcTablePsi? {
        val parentAnnotation = uExpression.getParentOfType<UAnnotation>() ?: return null
        val psiElement = parentAnnotation.javaPsi ?: return null
        // The nearest enclosing member (field or method) supplies the type whose table the column
        // must belong to.
        val parentAttributePsi = PsiTreeUtil.getParentOfType(psiElement, PsiMember::class.java) ?: return null

        val project = parentAttributePsi.project

        val propertyType = parentAttributePsi.type ?: return null
        val unwrappedType = propertyType.unwrapType(project) ?: return null
        val psiClass = unwrappedType.toPsiClass(project) ?: return null

        if (!PojoBeanUtils.isJdbcTable(psiClass)) return null

        return JdbcTablePsi.getInstance(psiClass)
    }

    override fun resolve(): PsiElement? {
        // With no table or no constant string, the reference resolves to the expression itself. If
        // no attribute's column matches, it resolves to null.
        val classTable = getReferencedTypeTablePsi() ?: return uExpression.sourcePsi
        val columnName = uExpression.evaluateString() ?: return uExpression.sourcePsi

        return classTable.allAttributes.find {
            it.column == columnName
        }?.psiElement
    }

    override fun dbObjectNameExists(): Boolean {
        val classTable = getReferencedTypeTablePsi() ?: return false
        val columnName = uExpression.evaluateString() ?: return false
        // Existence is checked against the schema table model, not the class attributes, so a
        // missing model makes the name count as absent.
        val tableModel = classTable.tableModel ?: return false

        return tableModel.columns.any {
            it.name == columnName
        }
    }

    override fun getVariants(): Array<LookupElement> {
        // A null at any step (no table, no model) yields an empty array rather than failing.
        return getReferencedTypeTablePsi()?.tableModel?.columns?.map { column ->
            LookupElementBuilder.create(column.name)
                .withIcon(JpaIcons.Tree.Column)
                .withTypeText(column.type)
                .withAnalyticsEvent(CompletionId("jdbc.mapped_collection"))
        }?.toTypedArray<LookupElement>() ?: emptyArray()
    }
}
