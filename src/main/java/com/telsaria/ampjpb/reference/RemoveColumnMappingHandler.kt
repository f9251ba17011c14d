/*
 * Recognizes a remove-column-mapping label in a comment and, when that reference is activated,
 * deletes the whole comment inside a write command, so the change is undoable as one step.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment

class RemoveColumnMappingHandler : CommentHandler() {

    override fun getTextRangeFromJpabComment(commentText: CharSequence): TextRange? {
        // The label only matches when it directly follows a pipe and one space.
        val regexText = "\\| (${EntityResourceBundle.message("remove.column.mapping")})"
        return ActionReference.getTextRangeFromComment(commentText, regexText)
    }

    override fun actionPerformed(psiComment: PsiComment, entityClass: PsiClass) {
        WriteCommandAction.runWriteCommandAction(entityClass.project, Runnable {
            psiComment.delete()
        })
    }

}
