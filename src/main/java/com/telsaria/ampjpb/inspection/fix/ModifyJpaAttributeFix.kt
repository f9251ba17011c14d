/*
 * Base for fixes that change one JPA entity attribute and write it back to source. The inspection
 * quick fix and the editor intention both call doFix. doFix finds the field behind a smart
 * pointer, builds its attribute model, lets a subclass change that model, regenerates the column
 * name and commits the model to PSI. If the element or its enclosing field is gone, nothing
 * happens.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import javax.swing.Icon
import org.jetbrains.uast.UField
import org.jetbrains.uast.getUastParentOfType

abstract class ModifyJpaAttributeFix(psiElement: PsiElement) : AmplicodeBaseIntentionAction(),
    AmplicodeLocalQuickFix, Iconable {
    /**
     * A smart pointer is stored rather than the raw element, so the target can still be found if
     * the PSI tree is rebuilt between offering the fix and invoking it.
     */
    val pointer: SmartPsiElementPointer<PsiElement> = SmartPointerManager.createPointer(psiElement)

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        doFix(project)
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        doFix(project)
    }

    private fun doFix(project: Project) {
        val psi = pointer.element ?: return
        // Climbs from the stored element to its enclosing UAST field, so Java and Kotlin sources
        // take the same path; if there is no field, the fix returns without change.
        val uElement = psi.getUastParentOfType<UField>() ?: return
        val javaPsi: PsiElement = uElement.javaPsi ?: return
        val psiEntityAttribute = EntityAttributePsi.getInstance(javaPsi as PsiMember)
        // The model is fetched once so that the modified instance is the one written back
        val model = psiEntityAttribute.model
        // The model is marked writable before the subclass hook runs.
        model.readOnly = false
        modifyAttribute(model)
        val psiEntity = psiEntityAttribute.entity
        // The column name is computed from the model only after modifyAttribute has run. If the
        // steps were swapped, the written name would come from the unmodified attribute.
        model.columnPhysical =
            EntityDesignHelper.getInstance(project).generateAttributeColumnName(model)
        EntityWriter.getInstance(javaPsi).commitAttributeToPsi(psiEntity, model, javaPsi as PsiMember)
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = true

    /**
     * Returning false tells the platform not to wrap invocation in a write action.
     */
    override fun startInWriteAction() = false

    override fun getText() = familyName

    override fun getIcon(flags: Int) = CommonIcons.PluginIcon

    /**
     * Subclass hook that mutates the given model in place; doFix persists the result.
     */
    abstract fun modifyAttribute(model: EntityAttributeModel)

    /**
     * No preview is produced for this change.
     */
    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY
}
