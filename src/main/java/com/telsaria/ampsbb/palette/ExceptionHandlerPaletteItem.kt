/*
 * Palette item that opens the exception handler dialog for the current file, passing the file's
 * directory, the class from getContainingClass and an insert position chosen from the caret flag.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog.InsertPosition
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.ui.exceptionhandler.AddExceptionHandlerDialog
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Listed in the same request handling palette group as the other request handling items.
 */
class ExceptionHandlerPaletteItem : Item(RequestHandlingPaletteContributor.REQUEST_HANDLING, SpringIcons.ExceptionHandling.exceptionHandling) {

    override fun getCaption(): String {
        return "Exception Handler"
    }

    /**
     * Caret insertion places the handler at the caret, otherwise it is appended at the end of the
     * target class.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val insertPosition = if (insertToCaretPosition) {
            InsertPosition.Caret
        } else {
            InsertPosition.Last
        }

        // The dialog's result is discarded, so this item only opens the dialog and does not act on
        // its outcome.
        AddExceptionHandlerDialog(
                project,
                psiFile.containingDirectory,
                handlingClass = psiFile.getContainingClass(),
                position = insertPosition).showAndGetResult()
    }

}
