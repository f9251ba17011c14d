/*
 * Offers an intention that turns a query-method expression typed in a Spring Data repository into
 * a method on a custom repository implementation. Both isAvailable and invoke rebuild the same
 * Request from the caret element inside a read action, so availability and execution see the same
 * repository class and entity. Generation and navigation are delegated to
 * CreationCustomRepoClassesAndMethodUseCase. Its callback removes the leftover typed text only
 * when that text was not already inside a method declaration.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.amplicode.analytics.registerIntentionInvocation
import com.telsaria.ampsbb.spring.data.SpringDataIcons
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.getRepositoryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.completion.QueryMethodCompletionRequest
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.telsaria.ampsbb.spring.data.query.method.intention.util.QMIntentionUtils
import com.telsaria.ampsbb.spring.data.query.method.intention.util.customrepo.CreationCustomRepoClassesAndMethodUseCase
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.startOffset

import javax.swing.Icon

internal class CompleteInRepoMethodAsCustomRepoMethodAction : BaseElementAtCaretIntentionAction(), Iconable, PriorityAction {

    override fun getText(): String =
        "\u200b" + SpringDataMessageBundle.message("create.custom.repository.method.intention.name")

    override fun getIcon(flags: Int): Icon = SpringDataIcons.CREATE_CUSTOM_REPO_CUSTOM_INTENTION_ICON

    override fun getFamilyName(): String = "Amplicode"

    override fun getPriority(): PriorityAction.Priority = QMIntentionUtils.createCustomRepoMethodIntentionPriority

    /**
     * Returning false lets invoke run outside a write action: it takes read actions itself and
     * wraps only the final deletion in a write.
     */
    override fun startInWriteAction(): Boolean = false

    override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean {
        val request = runReadAction { getIntentionRequest(element) } ?: return false
        val expression = QueryMethodExpression(request.expression, request.entity)

        // The action is offered only when the raw element text parses as a valid query-method
        // expression for the repository's entity.
        return expression.isValid
    }

    override fun invoke(project: Project, editor: Editor, element: PsiElement) {
        registerIntentionInvocation(this, project)

        // If the dialog is needed, nothing is generated and the typed text is left untouched.
        if (JpaSectionUtils.needToShowDialog(project, PremPlace.OTHER)) {
            return
        }

        val request = runReadAction { getIntentionRequest(element) } ?: return

        val (repoClass, _, queryEntityClass) = request

        // The parent search is strict, so the element itself does not count as a method. A bare
        // expression typed in the class body yields true, while a name inside a declared method
        // yields false.
        val isUncompletedMethod = runReadAction {
            PsiTreeUtil.getParentOfType(element, PsiMethod::class.java, true) == null
        }
        // The offset is saved before any generation. The callback then finds whatever element sits
        // there again rather than reusing this element across the edits.
        val remainElementOffset = element.startOffset

        CreationCustomRepoClassesAndMethodUseCase(element, repoClass, queryEntityClass.qName)
            .createAndNavigateToImplMethod(
                editor,
                { _ ->
                    if (isUncompletedMethod) {
                        write(project) {
                            EditorUtils.findElementAt(editor, remainElementOffset)?.delete()
                        }
                    }
                }
            )
    }

    /**
     * Returns null when the element is not a query-method completion context, has no enclosing
     * repository class, or the repository's entity class cannot be resolved. The expression is
     * simply the element's full text.
     */
    private fun getIntentionRequest(psiElement: PsiElement): Request? {
        val quickFixRequest = QueryMethodCompletionRequest(psiElement) ?: return null
        val repoClass = quickFixRequest.parentRepoClass ?: return null
        val expression = psiElement.text

        val repositoryEntityClass = getRepositoryEntityClass(repoClass) ?: return null

        return Request(repoClass, expression, repositoryEntityClass)
    }

    private data class Request(
        val repoClass: PsiClass,
        val expression: String,
        val entity: QueryEntityClass
    )

}
