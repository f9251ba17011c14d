package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment

/**
 * Handles actions in JPAB reverse engineering TODO comments
 */
abstract class CommentHandler {

    /**
     * Returns null for every other comment, so the subclass's range lookup never sees unrelated
     * comments.
     */
    fun getTextRange(commentText: CharSequence): TextRange? {
        if (!(commentText.contains(EntityResourceBundle.message("start.text.todo.reverse.engineering"))
                        || commentText.contains(EntityResourceBundle.message("start.text.todo.reverse.engineering.odd")))) {
            return null
        }
        return getTextRangeFromJpabComment(commentText)
    }

    abstract fun getTextRangeFromJpabComment(commentText: CharSequence): TextRange?

    abstract fun actionPerformed(psiComment: PsiComment, entityClass: PsiClass)
}
