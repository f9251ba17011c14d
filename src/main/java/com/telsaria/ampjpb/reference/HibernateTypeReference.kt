/*
 * Hard reference from a string expression to the custom type class of the entity attribute that
 * owns it. The attribute is looked up again through the parser for the expression's source PSI.
 * resolve returns null in four cases: no attribute is found, the attribute has expired, it has no
 * converter, or the converter is a JpaConverterModel. An unresolved reference is reported with the
 * custom-type-not-found message.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.EntityAttributeParser
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.reference.hard.JpabStringLiteralHardReference
import com.intellij.codeInsight.highlighting.HighlightedReference
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.uast.UExpression

class HibernateTypeReference(private val uExpression: UExpression) :
        PsiReferenceBase<PsiElement>(uExpression.sourcePsi!!, false),
        HighlightedReference,
        JpabStringLiteralHardReference {

    /**
     * Recomputed on every read, so the reference never holds on to an attribute between calls.
     */
    val attribute: EntityAttributePsi?
        get() {
            val sourcePsi = uExpression.sourcePsi
            val entityAttributeParser = EntityAttributeParser.getInstance(sourcePsi!!)
            return entityAttributeParser?.getEntityAttribute(uExpression)
        }

    override fun getUnresolvedMessagePattern(): String {
        return MainResourceBundle.message("inspection.cantFindHibernateCustomType")
    }

    override fun resolve(): PsiElement? {
        val attribute = attribute ?: return null
        if (attribute.isExpired()) return null

        val converter = attribute.converter ?: return null
        if (converter is JpaConverterModel) return null

        return converter.typeClass
    }

    /**
     * Returning false makes an unresolved value show as an error rather than being ignored.
     */
    override fun isSoft(): Boolean {
        return false
    }
}
