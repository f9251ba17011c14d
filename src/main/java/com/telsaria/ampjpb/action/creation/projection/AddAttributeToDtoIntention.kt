/*
 * Intention offered on a field of a JPA entity that sends the user on to DTO work for that entity.
 * doInvoke repeats the lookup from isAvailable: caret offset, enclosing UField, its UClass, then
 * the entity check. It then branches on whether EntityDtoService knows any DTOs or projections for
 * the entity. With none, it asks the user whether to open the DTO creation dialog; otherwise it
 * hands the entity and the field to AddAttributesToDtoHandler.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.findUElementAt
import org.jetbrains.uast.getUastParentOfType

open class AddAttributeToDtoIntention : AmplicodeBaseIntentionAction(), Iconable {
    /**
     * Returning false keeps doInvoke out of a write action, so it can show the confirmation prompt
     * and the modal DTO dialogs.
     */
    override fun startInWriteAction() = false

    override fun getText() = MainResourceBundle.message("add.attribute.dto")

    override fun getFamilyName() = text

    override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
        // The filter is checked first, so no PSI lookup is done for projects it rejects.
        if (ComponentVisibilityFilter.isNotAcceptable(project)) {
            return false
        }

        // Only a caret inside a field declaration qualifies; a caret elsewhere in the class gives
        // null and hides the intention.
        val field = file.findUElementAt(editor.caretModel.offset, UField::class.java) ?: return false
        val uc = field.getUastParentOfType(UClass::class.java, false) ?: return false
        val psiClass = uc.javaPsi
        return EntityUtil.isEntity(psiClass)
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null) return
        if (file == null) return
        val field = file.findUElementAt(editor.caretModel.offset, UField::class.java) ?: return
        val uc = field.getUastParentOfType(UClass::class.java, false) ?: return
        val psiClass = uc.javaPsi
        if (!EntityUtil.isEntity(psiClass)) return

        // A class without a qualified name, such as an anonymous or local class, gives null here
        // and is handled like an entity with no DTOs.
        val existingDtos = psiClass.qualifiedName?.let {
            EntityDtoService.getInstance(project).getDtosAndProjectionsForEntity(it)
        }
        // No known DTOs means there is nothing to add the field to, so the user is offered the
        // creation dialog instead.
        if (existingDtos.isNullOrEmpty()) {
            if (Messages.showYesNoDialog(
                    MainResourceBundle.message("intention.create.dto.confirmation.message"),
                    MainResourceBundle.message("intention.create.dto.confirmation.title"),
                    Messages.getQuestionIcon()) == Messages.YES) {

                val directory = psiClass.containingFile.containingDirectory
                // If the provider returns null nothing opens; otherwise the entity is preselected
                // as the source class before the dialog is shown.
                DtoDialogProvider.INSTANCE.dtoCreateDialog(project, directory)?.run {
                    this.selectPojoClass(psiClass)
                    show()
                }
            }
        } else {
            val fieldJavaPsi = field.javaPsi
            // Stops quietly if the field's Java PSI is not a PsiField.
            val psiField = fieldJavaPsi as? PsiField ?: return

            // The entity is wrapped as an EntityPojoBean and the caret's field is passed along;
            // the third argument is left null.
            AddAttributesToDtoHandler.getInstance(project).addAttributesToDto(
                file.containingDirectory, EntityPojoBean(EntityPsi.getInstance(psiClass)), null, psiField)
        }
    }

    override fun getIcon(flags: Int) = AllIcons.Javaee.PersistenceEntity

    override fun premPlace() = PremPlace.DTO
}
