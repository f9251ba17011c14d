/*
 * Applies a database completion proposal by swapping the text the IDE inserted for the proposal's
 * replacement string, then placing the caret.
 */
package com.telsaria.ampsbb.sql.completion

import com.telsaria.ampsbb.dbeaver.completion.model.CompletionProposal
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement

class SQLCompletionInsertHandler(private val proposal: CompletionProposal) : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        val document = context.document
        val insertString = proposal.replacementString

        // The text the lookup inserted is removed first, so the proposal's replacement offset,
        // computed from the text before insertion, points at the right place again.
        document.deleteString(context.startOffset, context.tailOffset)
        document.insertString(proposal.replacementOffset, insertString)

        if (proposal.cursorPosition != null) {
            val caretModel = context.editor.caretModel
            val cursorPosition = proposal.cursorPosition!!

            caretModel.moveToOffset(cursorPosition)
        } else {
            // Without an explicit cursor position, the caret goes to the end of the inserted text.
            // For example, offset 10 plus a 6-character string gives 16.
            context.editor.caretModel.moveToOffset(proposal.replacementOffset + insertString.length)
        }
    }
}
