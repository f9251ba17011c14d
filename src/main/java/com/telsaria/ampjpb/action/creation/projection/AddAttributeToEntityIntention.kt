/*
 * Intention that starts adding attributes to a JPA entity from a class that EntityDtoService links
 * to that entity as a DTO. It can be built around a fixed PSI element, which is held through a
 * smart pointer, or fall back to the element under the caret. Both isAvailable and doInvoke
 * resolve the enclosing UClass and ask the service for the entity behind it. doInvoke then passes
 * the entity, the DTO class and the field at the caret, if there is one, to
 * AddAttributesFromDtoHandler.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.findUElementAt
import org.jetbrains.uast.getUastParentOfType

open class AddAttributeToEntityIntention(psiElement: PsiElement? = null) : AmplicodeBaseIntentionAction(), Iconable {
    /**
     * A smart pointer survives reparsing; when its element is no longer valid it yields null, and
     * the caret position is used instead.
     */
    val pointer = psiElement?.let {SmartPointerManager.createPointer(it)}

    override fun startInWriteAction() = false

    override fun getText() = MainResourceBundle.message("add.attributes.to.entity")

    override fun getFamilyName() = text

    override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
        val toCheck = pointer?.element ?: file.findElementAt(editor.caretModel.offset) ?: return false
        val uc = toCheck.getUastParentOfType(UClass::class.java, false) ?: return false
        val psiClass = uc.javaPsi
        val entityClass = EntityDtoService.getInstance(project).findEntityByDtoClass(psiClass)
        return EntityUtil.isEntity(entityClass)
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null) return
        if (file == null) return
        // When JpaSectionUtils.needToShowDialog returns true, the intention stops here and adds
        // nothing.
        if (JpaSectionUtils.needToShowDialog(project)) return
        val toCheck = pointer?.element ?: file.findElementAt(editor.caretModel.offset) ?: return
        val uc = toCheck.getUastParentOfType(UClass::class.java, false) ?: return
        val psiClass = uc.javaPsi
        val entityDtoService = EntityDtoService.getInstance(project)
        // Stops when the class is not linked to any entity, which isAvailable also checks.
        val psiEntity = entityDtoService.findEntityByDtoClass(psiClass) ?: return
        val entity = psiEntity
        // The field is looked up at the caret even when the class came from the pointer. A caret
        // outside a field gives null, and the handler then receives no field.
        val uField = file.findUElementAt(editor.caretModel.offset, UField::class.java)
        val field = uField?.javaPsi as? PsiField

        AddAttributesFromDtoHandler.getInstance(project).addAttributesToEntity(
            file.containingDirectory, EntityPsi.getInstance(entity), psiClass, field)
    }

    override fun getIcon(flags: Int) = JpaIcons.Jpa.Dto
}
