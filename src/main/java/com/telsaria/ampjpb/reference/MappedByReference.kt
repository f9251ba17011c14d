/*
 * Resolves the string given as a relationship annotation's mappedBy value to the attribute it
 * names on the related entity. Both resolve and getVariants start from the model attribute that
 * owns the annotated expression, found through EntityAttributeParser, and search the attributes of
 * that attribute's entity type. resolve also follows dotted paths through nested entity types.
 * Because the reference is not soft, a failed resolution reports the unresolved message, and a fix
 * that creates the inverse attribute is offered when the attribute's type is an entity.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.EntityAttributeParser
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.inspection.fix.CreateInverseAttributeFix
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.reference.hard.JpabStringLiteralHardReference
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString

class MappedByReference(private val uExpression: UExpression) : PsiReferenceBase<PsiElement>(uExpression.sourcePsi!!, false),
                                                                JpabStringLiteralHardReference {
    /**
     * Returns null when EntityAttributeParser has no instance for the source element.
     */
    fun getAttribute(): EntityAttributePsi? {
        return EntityAttributeParser.getInstance(uExpression.sourcePsi!!)?.getEntityAttribute(uExpression)
    }

    override fun resolve(): PsiElement? {
        var mappedBy: String? = uExpression.evaluateString()
        // A null or blank value, for example a non-constant expression, resolves to nothing.
        if (mappedBy == null || mappedBy.isBlank()) return null

        val attribute = getAttribute()
        var typeEntity: EntityPsi? = attribute?.type as? EntityPsi
        if (typeEntity != null && !typeEntity.isValid) return null

        // Handling nested properties
        while (mappedBy != null && mappedBy.contains(".") && typeEntity != null && typeEntity.isValid) {
            // For "address.owner", this step looks up "address" on the type entity, moves to that
            // attribute's entity type and leaves "owner". typeEntity becomes null and the loop
            // stops when a segment is missing or its type is not an entity.
            val attrName = mappedBy.substringBefore(".")
            mappedBy = mappedBy.substringAfter(".")
            typeEntity = typeEntity.allAttributes.find { it.name == attrName }?.type as? EntityPsi
        }

        // The last segment is matched by exact name among all attributes, and the result is that
        // attribute's PSI element.
        return typeEntity?.allAttributes?.find { it.name == mappedBy }?.psiElement
    }

    override fun getVariants(): Array<Any> {
        val attributePsi = getAttribute()
        // Completion offers nothing unless the attribute's cardinality has a mappedBy counterpart
        // and its owning entity has a fully qualified name.
        val inverseCardinality = EntityDesignHelper.getCardinalityForMappedBy(attributePsi?.cardinality) ?: return emptyArray()
        val fqn = attributePsi?.entity?.fqn ?: return emptyArray()
        val type = attributePsi.type as? EntityPsi
        // Candidates on the target entity must be owners or many-to-one, have the inverse
        // cardinality and have a type whose fqn is the annotated attribute's entity, so they point
        // back at it. Attributes without a PSI element are dropped.
        val variants = type?.allAttributes?.filter {
            (it.isOwner || it.cardinality == EntityAttribute.Cardinality.MANY_TO_ONE) &&
                it.cardinality == inverseCardinality && (it.type as? Entity)?.fqn == fqn
        }?.mapNotNull { it.psiElement }?.toTypedArray<Any>() ?: emptyArray()
        return variants
    }

    override fun getQuickFixes(): Array<LocalQuickFix> {
        val sourcePsi = uExpression.sourcePsi ?: return emptyArray()
        val entityAttributeParser = EntityAttributeParser.getInstance(sourcePsi)
        val entityAttribute = entityAttributeParser?.getEntityAttribute(uExpression)

        if (entityAttribute?.type is Entity) {
            return arrayOf(CreateInverseAttributeFix())
        }

        return emptyArray()
    }

    override fun getUnresolvedMessagePattern() = MainResourceBundle.message("inspection.cantFindInverseAttribute")

    override fun isSoft() = false

}
