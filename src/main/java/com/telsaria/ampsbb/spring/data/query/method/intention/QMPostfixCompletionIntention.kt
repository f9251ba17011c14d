/*
 * An intention offered while the request's isFixRequired lambda returns true. On invoke it shows
 * the New Query Method dialog, builds a repository method model from the answers and generates the
 * method at the end of the repository class. It then runs doAfterGenerate with the invoking
 * editor. witAddBracesAfter supplies a doAfterGenerate that puts "()" after the reference, and
 * addBracesIfNeeded is also used by the custom repository intention.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.telsaria.ampsbb.spring.data.query.method.intention.util.QMIntentionUtils
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.endOffset
import javax.swing.Icon

class QMPostfixCompletionIntention (
    val request: QMPostfixCompletionIntentionRequest,
    val doAfterGenerate: (editor : Editor?) -> Unit = {}
) : AmplicodeBaseIntentionAction(), Iconable, HighPriorityAction {

    companion object {
        /**
         * The editor may be null, in which case no braces are added.
         */
        fun witAddBracesAfter(request: QMPostfixCompletionIntentionRequest): QMPostfixCompletionIntention =
            QMPostfixCompletionIntention(request) { editor ->
                editor?.let { addBracesIfNeeded(editor, request.ref) }
            }

        fun addBracesIfNeeded(editor: Editor, psiElement: PsiElement) {
            if (ApplicationManager.getApplication().isUnitTestMode) { //Without this document is considered read-only
                editor.document.setReadOnly(false)
            }

            val offset = psiElement.endOffset

            // Reads the single character just after the element. For "findByName" not followed by
            // "(", "()" is inserted and the caret lands between the parentheses. If "(" already
            // follows, nothing changes.
            val nextCharacter = editor.document.getText(TextRange.create(offset, offset + 1))
            val nextCharacterIsOpeningParen = nextCharacter == "("

            if (!nextCharacterIsOpeningParen) {
                editor.document.insertString(offset, "()")
                editor.caretModel.moveToOffset(offset + 1)
            }
        }
    }

    override fun getIcon(flags: Int): Icon = QMIntentionUtils.intentionIcon

    // Keeps the dialog outside any write action; only generation and doAfterGenerate run inside
    // project.write.
    override fun startInWriteAction(): Boolean = false

    override fun getFamilyName(): String = "Amplicode"

    override fun getText(): String =
        SpringDataMessageBundle.message("create.query.method.intention.name")

    override fun skipLicenseCheck(): Boolean = true

    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
        // The preview is just a description naming the repository in quotes, not a diff.
        val description = SpringDataMessageBundle.message("declare.query.method.intention.desc", "'${request.repo.name}'")
        return IntentionPreviewInfo.Html(description)
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return request.isFixRequired.invoke()
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        // A null model from the dialog ends the action with no change.
        val model = QMDialogService.getInstance(project).showNewQMDialog(request.repo, request.entityClass, request.expression) ?: return

        // Also stops silently when no method model can be built from the answers.
        val methodModel = model.createRepoMethodModel(request.expression, request.entityClass) ?: return

        project.write {
            // Passing no editor makes generateMethod open and later release a temporary editor on
            // the repository's document.
            methodModel.generateMethod(request.repo, insertAtCaretPosition = false, repoEditor = null)
            doAfterGenerate(editor)
        }
    }
}
