/*
 * Holds shared constants for query-method intentions and runs the flow that completes a partly
 * typed query method. The dialog is shown first, and only a non-null result leads to a write
 * command. That command removes the incomplete signature text and then generates the repository
 * method at the caret in the same editor.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention.util

import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampsbb.spring.data.SpringDataIcons
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.telsaria.ampsbb.spring.data.query.method.intention.QMDialogService
import com.telsaria.ampsbb.spring.data.query.method.intention.createRepoMethodModel
import com.telsaria.ampsbb.spring.data.query.method.intention.generateMethod
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import javax.swing.Icon
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.util.concurrency.annotations.RequiresWriteLock

object QMIntentionUtils {

    const val FAMILY = "Amplicode"

    val intentionIcon: Icon = SpringDataIcons.QueryMethod

    /**
     * Invisible Unicode character U+200B.<br>
     * Used to lower intention priority in Kotlin.
     */
    const val KOTLIN_LOW_PRIORITY_INVISIBLE_SYMBOL = "\u200B"

    /**
     * Int.MAX_VALUE as a double, 2147483647.0, so the create-method completion item sits at the
     * top.
     */
    const val COMPLETION_PRIORITY_CREATE_METHOD = Int.MAX_VALUE.toDouble()

    /**
     * This is 100,000,000 below the create-method value, giving 2047483647.0, so this item ranks
     * after it.
     */
    const val COMPLETION_PRIORITY_CREATE_CUSTOM_REPO_METHOD = COMPLETION_PRIORITY_CREATE_METHOD - 100_000_000

    val createRepoMethodIntentionPriority = PriorityAction.Priority.TOP

    /**
     * HIGH ranks below the TOP priority used for plain repository methods.
     */
    val createCustomRepoMethodIntentionPriority = PriorityAction.Priority.HIGH

    fun showCompleteQueryMethodDialog(
        expressionText: String,
        repo: PsiClass,
        entityClass: QueryEntityClass,
        repoClassEditor: Editor,
        incompleteSignatureTextRange: TextRange
    ) {
        val queryMethodExpression = QueryMethodExpression(expressionText, entityClass)
        val project = repo.project
        // A null dialog result ends the method before any document change is made.
        val model = QMDialogService.getInstance(project)
            .showNewQMDialog(repo, entityClass, queryMethodExpression) ?: return
        WriteCommandAction.writeCommandAction(project).withName("Create Query Method")
            .run<Throwable> {
                repoClassEditor.makeFileWritableIfUnitTestMode()
                val repositoryMethodModel: RepositoryMethodModel =
                    model.createRepoMethodModel(queryMethodExpression, entityClass)
                // The incomplete text is deleted before generation so that the new method,
                // inserted at the caret, takes its place. The range offsets must still match the
                // current document.
                repoClassEditor.document.deleteString(
                    incompleteSignatureTextRange.startOffset,
                    incompleteSignatureTextRange.endOffset
                )
                repositoryMethodModel.generateMethod(
                    repo,
                    insertAtCaretPosition = true,
                    repoClassEditor
                )
            }
    }

}

/**
 * Callers must hold the write lock, as the write command above does. Outside unit test mode
 * nothing changes, and a document with no backing file is skipped.
 */
@RequiresWriteLock
fun Editor.makeFileWritableIfUnitTestMode() {
    if (ApplicationManager.getApplication().isUnitTestMode) {
        FileDocumentManager.getInstance().getFile(document)?.isWritable = true
    }
}
