/*
 * Base class for generate actions that find their target class through the file's
 * InspectorModelResolver instead of the default lookup. These actions are disabled while
 * ComponentVisibilityFilter rejects the project. When invoked from a gutter icon, actionPerformed
 * stores the popup position and the selected class's text offset on the editor as user data under
 * the companion keys. The data is kept only for the base handler's run and then cleared. update
 * has a separate path for the ICON_NAVIGATION_SECONDARY_BUTTON place.
 */
package com.telsaria.ampjpb.action.creation

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelResolver
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.generation.actions.BaseGenerateAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.ui.awt.RelativePoint

abstract class JpaBaseGenerateAction(handler: CodeInsightActionHandler) : BaseGenerateAction(handler) {
    companion object {
        val GUTTER_LOCATION_POINT = Key.create<RelativePoint>("CodeInsightActionHandler.GutterLocationPoint")
        val GUTTER_TEXT_OFFSET = Key.create<Int>("CodeInsightActionHandler.GutterTextOffset")
    }

    override fun getTargetClass(editor: Editor, file: PsiFile): PsiClass? {
        val resolver = InspectorModelResolver.getInstance(file)
        // A file with no resolver yields null, which makes the action invalid for that file.
        // Subclasses can override isEntityAction to change what the resolver looks for.
        return resolver?.findContainingClass(editor, file, isEntityAction)
    }

    open val isEntityAction = false

    override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean {
        val targetClass = getTargetClass(editor, file)
        if (targetClass != null && isValidForClass(targetClass)) {
            return true
        }
        return false
    }

    override fun isValidForClass(targetClass: PsiClass): Boolean {
        if (!super.isValidForClass(targetClass) || ComponentVisibilityFilter.isNotAcceptable(targetClass.project)) {
            return false
        }
        return true
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        if (JpaSectionUtils.needToShowDialog(project)) return

        val editor = getEditor(e.dataContext, project, false) ?: return

        if (isFromGutterIcon(e)) {
            editor.putUserData(GUTTER_LOCATION_POINT, ActionUtils.getPopupPositionForEditorGutter(e.dataContext))

            editor.putUserData(GUTTER_TEXT_OFFSET, ActionUtils.findSelectedPsiClass(e)?.textOffset)
        }

        super.actionPerformed(e)

        // Clearing after the base call keeps gutter data from one invocation out of a later one
        // started from the editor.
        editor.putUserData(GUTTER_LOCATION_POINT, null)
        editor.putUserData(GUTTER_TEXT_OFFSET, null)
    }

    override fun update(presentation: Presentation,
                        project: Project, editor: Editor, file: PsiFile,
                        dataContext: DataContext, actionPlace: String?) {

        if (actionPlace == "ICON_NAVIGATION_SECONDARY_BUTTON") {
            val selectedElement = dataContext.getData(CommonDataKeys.PSI_ELEMENT)
            // A selected element that is not a PsiClass falls back to the resolver lookup. If both
            // give null, the base update decides.
            val selectedClass = selectedElement as? PsiClass ?: getTargetClass(editor, file)

            if (selectedClass != null) {
                presentation.setEnabledAndVisible(isValidForClass(selectedClass))
                return
            }
        }

        super.update(presentation, project, editor, file, dataContext, actionPlace)
    }
}
