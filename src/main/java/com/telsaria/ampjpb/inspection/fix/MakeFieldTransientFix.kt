/*
 * Quick fix that marks the entity field enclosing the problem element as transient. It walks up
 * the UAST tree from the problem element to the enclosing field and loads that field's attribute
 * model. It then sets the transient flag on the model and commits the model back to the field
 * through EntityWriter, together with its owning entity. The fix shows the plugin icon and has an
 * empty preview.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiField
import org.jetbrains.uast.UField
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement
import javax.swing.Icon

class MakeFieldTransientFix : AmplicodeLocalQuickFix, Iconable {

    override fun getFamilyName(): String {
        return EntityResourceBundle.message("makeTransient.fix")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val uField = descriptor.psiElement.toUElement()?.getParentOfType<UField>()
        // A problem element outside any field, or a field with no PsiField form, ends the fix with
        // no change.
        val field = uField?.javaPsi as? PsiField ?: return
        val entityAttributePsi = EntityAttributePsi.getInstance(field)
        val model = entityAttributePsi.model
        model.isTransient = true
        // The flag reaches the code only through this commit, which receives the same model
        // instance that was just changed.
        EntityWriter.getInstance(field).commitAttributeToPsi(entityAttributePsi.entity, model, field)
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY

    override fun getIcon(flags: Int): Icon = CommonIcons.PluginIcon

}
