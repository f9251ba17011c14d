/*
 * Offers a comment action that opens a column dialog for the comment's entity class and deletes
 * the comment once the dialog is confirmed. The comment is matched against either of two localized
 * labels, and the matched range becomes a clickable reference whose navigation calls
 * actionPerformed.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.re.ReColumnsDialog
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment

class MigrateOtherColumnsHandler : CommentHandler() {

    override fun getTextRangeFromJpabComment(commentText: CharSequence): TextRange? {
        val regexText = "\\s+?(${EntityResourceBundle.message("migrate.other.columns")})\\s?"
        // The first label's pattern is tried first; the second label is matched only when the
        // first yields no range.
        ActionReference.getTextRangeFromComment(commentText, regexText)?.let { range  ->
            return range
        }

        val newRegexText = "\\s+?(${EntityResourceBundle.message("generate.columns.from.db")})\\s?"
        return ActionReference.getTextRangeFromComment(commentText, newRegexText)
    }

    override fun actionPerformed(psiComment: PsiComment, entityClass: PsiClass) {
        val project = entityClass.project

        // Returns without showing a dialog when needToShowDialog is true.
        if (JpaSectionUtils.needToShowDialog(project)) return
        // The dialog is shown later on the UI thread rather than within the navigation call
        // itself.
        ApplicationManager.getApplication().invokeLater {
            val dialog = ReColumnsDialog(project, entityClass)
            if (dialog.showAndGet()) {
                // Deleting the comment changes PSI, so it runs inside a write command; a cancelled
                // dialog leaves the comment in place.
                WriteCommandAction.runWriteCommandAction(project, Runnable {
                    psiComment.delete()
                })
            }
        }
    }
}
