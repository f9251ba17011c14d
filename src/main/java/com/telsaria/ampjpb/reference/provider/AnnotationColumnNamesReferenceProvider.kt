/*
 * Works out the table name and the column names behind a string literal in an annotation. The
 * table comes from the entityName given at construction; otherwise it comes from the enclosing
 * class's entity-name annotation, and then from EntityUtil.getTable. The column names are simply
 * the literal's string value.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.tree.java.PsiLiteralExpressionImpl
import com.intellij.util.ProcessingContext

class AnnotationColumnNamesReferenceProvider(
        private val entityName: String? = null
) : TableColumnNamesReferenceProvider() {


    override fun getTableName(attributeValue: PsiElement): String? {
        // With no enclosing class, the constructor value is returned as is, which may be null.
        val containingClass = attributeValue.getContainingClass() ?: return entityName

        val entityUtil = EntityUtil.getInstance(containingClass.project)

        var entityName = this.entityName

        // The local copy shadows the property, so the lookups below never change the constructor
        // value.
        if (entityName == null) {
            entityName = entityUtil.getEntityNameFromAnnotation(containingClass)

            if (entityName == null) {
                entityName = EntityUtil.getTable(containingClass)
            }
        }

        return entityName
    }

    /**
     * Walks up the context chain and stops at the first class or member: a literal in a field
     * annotation hits the field first and yields the field's containing class, while a literal on
     * a class annotation hits the class itself.
     */
    fun PsiElement.getContainingClass(): PsiClass? {
        var element = context

        while (element != null) {
            if (element is PsiClass) {
                return element
            } else if (element is PsiMember) {
                return element.containingClass
            }
            element = element.context
        }
        return null
    }


    override fun getColumnNames(attributeValue: PsiElement): String? {
        // The element must be a literal expression; a literal whose value is not a String, such as
        // a number, gives null.
        return (attributeValue as PsiLiteralExpressionImpl).value as? String
    }

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        TODO("Not yet implemented")
    }
}
