/*
 * Intention action that lets the user create a DTO through a dialog and then rebinds the
 * triggering reference to the new class. Subclasses supply the source entity via getEntity.
 * doInvoke builds the dialog through createDialog, shows it, and does the rebinding inside its own
 * write command, because the action does not start in a write action. The dialog's class name is
 * locked to the reference text, and the attributes it lists are filtered by
 * availableDtoAttributesPredicate.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.action.creation.projection.DtoCreateDialog
import com.telsaria.ampjpb.action.creation.projection.DtoDialogProvider
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference

import javax.swing.Icon

abstract class AbstractCreateDtoFix(val ref: PsiReference) : AmplicodeBaseIntentionAction(), Iconable {
    override fun getText() = EntityResourceBundle.message("create.dto.action.text")

    override fun getFamilyName() = EntityResourceBundle.message("create.dto")

    /**
     * Always offered, with no check of the project or file.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile) = true

    /**
     * Filter for the entity attributes listed in the dialog; the default accepts every attribute,
     * and subclasses may narrow it.
     */
    open val availableDtoAttributesPredicate: (EntityAttribute) -> Boolean = { true }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (file == null) return

        val entity = getEntity(ref)
        // A null dialog from the provider ends the action with no changes.
        val dialog = createDialog(project, file, entity, ref) ?: return

        val dtos = dialog.showAndGetResult()

        // Cancelling yields null, and null or an empty result changes nothing; when several DTOs
        // come back, only the first is bound to the reference.
        if (dtos != null && dtos.isNotEmpty()) {
            WriteCommandAction.runWriteCommandAction(project) {
                TemplateHelper.getInstance(ref.element)?.bindToElement(ref, dtos.first())
            }
        }
    }

    protected open fun createDialog(
        project: Project,
        file: PsiFile,
        entity: PojoBean?,
        ref: PsiReference
    ): DtoCreateDialog? {
        val directory = file.containingDirectory
        val dialog = DtoDialogProvider.INSTANCE.dtoCreateDialog(project, directory) ?: return null

        // The name field is disabled and filled below with the reference's canonical text, so the
        // DTO gets the name the reference already uses.
        dialog.setClassNameEnabled(false)
        dialog.showAttributesPredicate = availableDtoAttributesPredicate

        if (entity != null) {
            dialog.selectPojoBean(entity)
        }
        dialog.setClassName(this.ref.canonicalText)
        return dialog
    }

    abstract fun getEntity(ref: PsiReference): PojoBean?

    override fun startInWriteAction(): Boolean {
        // False because the modal dialog has to be shown outside a write action; the PSI change in
        // doInvoke is wrapped in its own write command.
        return false
    }

    override fun getIcon(flags: Int): Icon = CommonIcons.PluginIcon

    override fun premPlace(): PremPlace {
        return PremPlace.DTO
    }
}
