/*
 * Offers to create the inverse side of an owning entity association. isAvailable resolves the
 * field from a smart pointer or from the caret. It accepts only owning one-to-one, many-to-one and
 * many-to-many attributes whose target entity is writable and has no matching mappedBy attribute,
 * and it stores a target#name label for the text. doInvoke makes the file writable, resolves the
 * field again and hands creation to EntityUtil.createInverseAttribute.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.codeInsight.FileModificationService
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import javax.swing.Icon
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.getUastParentOfType

open class CreateInverseAttributeIntention(
    psiElement: PsiElement? = null
) : JpaBaseIntentionAction(), Iconable {

    companion object {
        val INSTANCE: CreateInverseAttributeIntention =
            CreateInverseAttributeIntention()
    }

    /**
     * A null pointer makes getElement fall back to the caret, and it does so only when the
     * idea.platform.prefix property is non-empty.
     */
    val pointer: SmartPsiElementPointer<PsiElement>? = psiElement?.let {
        SmartPointerManager.createPointer(it)
    }

    /**
     * Set by isAvailable, so the text of the shared INSTANCE reflects the last field checked.
     */
    var attributeName: String = ""

    override fun getFamilyName(): String {
        return EntityResourceBundle.message("CreateAttributeWindow.createInverseAttributeWithParams", attributeName)
    }

    override fun getText(): String {
        return familyName
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (editor == null || !super.isAvailable(project, editor, file)) {
            return false
        }
        file ?: return false
        val clazz = file.getSelectedClass(editor) ?: return false
        if (!EntityUtil.isEntity(clazz)) {
            return false
        }
        val field = pointer.getElement<UField>(editor, file)
        val psiField = field?.javaPsi as? PsiField ?: return false
        // The field's own class must also be an entity, since a pointer may target a field outside
        // the selected class.
        val uClass = psiField.getUastParentOfType(UClass::class.java) ?: return false
        if (!EntityUtil.isEntity(uClass.javaPsi)) {
            return false
        }
        val attributePsi = EntityAttributePsi.getInstance(psiField)
        val attributeType = attributePsi.type as? Entity ?: return false
        // For example, a field of com.shop.Order typed as entity Customer gives "Customer#"
        // followed by EntityUtil's name form of "Order" for the field's cardinality.
        attributeName = attributeType.className + "#" + EntityUtil.getPluralFormEntityName(uClass.qualifiedName?.substringAfterLast("."), attributePsi.cardinality)
        if (attributePsi.isValid && attributeType.isValid && attributePsi.isOwner) {
            // ONE_TO_MANY and any other cardinality are refused; the accepted ones also need no
            // existing inverse and a writable target class.
            return when (attributePsi.cardinality) {
                EntityAttribute.Cardinality.ONE_TO_ONE, EntityAttribute.Cardinality.MANY_TO_ONE,
                EntityAttribute.Cardinality.MANY_TO_MANY -> {
                    if (!inverseAttributeExists(attributePsi)) {
                        val psiClass = attributeType.psiClass
                        psiClass != null && psiClass.isNavigationElementWritable()
                    } else {
                        false
                    }
                }
                else -> {
                    false
                }
            }
        }
        return false
    }

    /**
     * Checks none of isAvailable's cardinality or ownership rules; it only requires a field inside
     * an entity class.
     */
    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (!FileModificationService.getInstance().prepareFileForWrite(file)) {
            return
        }
        val field = pointer.getElement<UField>(editor, file)
        val psiField = field?.javaPsi as? PsiField ?: return
        val uClass = psiField.getUastParentOfType(UClass::class.java) ?: return
        if (!EntityUtil.isEntity(uClass.javaPsi)) {
            return
        }
        val attribute = EntityAttributePsi.getInstance(psiField)
        EntityUtil.createInverseAttribute(attribute, attribute.entity, true)
    }

    /**
     * Checks whether the attribute's target entity already has an attribute mapped by it
     * with the matching inverse cardinality.
     */
    private fun inverseAttributeExists(attribute: EntityAttributePsi): Boolean {
        val entityFrom = attribute.type as? Entity ?: return false
        if (!entityFrom.isValid) {
            return false
        }
        // entityFrom is the attribute's target type and entityTo is the entity declaring it; the
        // target's attributes are searched for one typed as the declaring entity.
        val entityToAttributes = entityFrom.allAttributes
        val entityTo = attribute.entity
        // For Order.customer, a match is a Customer attribute of type Order whose cardinality
        // equals the counterpart EntityDesignHelper gives for mappedBy and whose mappedBy is
        // "customer".
        val expectedCardinality = EntityDesignHelper.getCardinalityForMappedBy(attribute.cardinality)
        return entityToAttributes.any { entityAttribute ->
            val cardinality = entityAttribute.cardinality
            entityTo.fqn == entityAttribute.type.fqn
                    && cardinality != null && cardinality == expectedCardinality
                    && entityAttribute.mappedBy == attribute.name
        }
    }

    /**
     * doInvoke runs outside a write action and first asks FileModificationService to prepare the
     * file, returning if that fails.
     */
    override fun startInWriteAction(): Boolean = false

    override fun getIcon(flags: Int): Icon {
        return JpaIcons.Tree.DATA_STORES
    }
}
