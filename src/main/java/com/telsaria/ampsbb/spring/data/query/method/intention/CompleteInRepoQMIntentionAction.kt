/*
 * Offers an intention that completes a query-method name typed in a Spring Data repository into a
 * full method. One Request, built under a read action, decides between two paths. When the
 * completion context gives no type, a dialog is shown over the incomplete signature. Otherwise, a
 * live template with the generated parameter list and closing semicolon is inserted right after
 * the name.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampjpb.ui.toolwindow.palette.GenerateRepositoryMethodHandler
import com.telsaria.amplicode.analytics.registerIntentionInvocation
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.getRepositoryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.completion.QueryMethodCompletionRequest
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.telsaria.ampsbb.spring.data.query.method.intention.util.QMIntentionUtils
import com.telsaria.ampsbb.spring.data.query.method.intention.util.makeFileWritableIfUnitTestMode
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.endOffset
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

import javax.swing.Icon

class CompleteInRepoQMIntentionAction : BaseElementAtCaretIntentionAction(), Iconable, PriorityAction {

    override fun getText(): String = SpringDataMessageBundle.message("create.query.method.intention.name")

    override fun getIcon(flags: Int): Icon = QMIntentionUtils.intentionIcon

    override fun getFamilyName(): String = "Amplicode"

    override fun getPriority(): PriorityAction.Priority = QMIntentionUtils.createRepoMethodIntentionPriority

    /**
     * Returning false keeps invoke outside a write action, which lets it show a dialog or hint.
     * The template start is wrapped in its own write command.
     */
    override fun startInWriteAction(): Boolean = false

    override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean {
        val request = runReadAction { getIntentionRequest(element) } ?: return false
        val expression = QueryMethodExpression(request.expression, request.entity)
        return expression.isValid
    }

    override fun invoke(project: Project, editor: Editor, element: PsiElement) {
        registerIntentionInvocation(this, project)
        val request = runReadAction { getIntentionRequest(element) } ?: return
        val (paramListStartOffset, repo, expression, entityClass, isTypelessDeclaration) = request
        val queryMethodExpression = QueryMethodExpression(expression, entityClass)

        // The expression is validated again here, and the user gets an error hint instead of a
        // silent no-op when it is not valid.
        if (!queryMethodExpression.isValid) {
            HintManager.getInstance().showErrorHint(editor, "Cant create method: invalid name")
            return
        }

        if (isTypelessDeclaration) {
            val parentElement = element.parent
            // If the name belongs to a method declaration, the whole method range is replaced by
            // the dialog. A lone identifier replaces only its own range.
            val incompleteSignatureTextRange: TextRange = if (parentElement.toUElement() is UMethod) {
                parentElement.textRange
            } else {
                element.textRange
            }
            QMIntentionUtils.showCompleteQueryMethodDialog(expression, repo, entityClass, editor, incompleteSignatureTextRange)
        } else {
            // The caret goes right after the name, so the template text starting with "(" attaches
            // directly to it.
            editor.caretModel.moveToOffset(paramListStartOffset)
            val templateManager = TemplateManager.getInstance(project)
            // Empty key and group make this an ad-hoc template that is built from segments and
            // never registered.
            val template = templateManager.createTemplate("", "")
            template.addTextSegment("(")

            // The handler appends one template segment per argument derived from the expression's
            // repository method model. No extra model is passed, hence the null.
            GenerateRepositoryMethodHandler.requireInstance(element)
                .processArguments(project, template, queryMethodExpression.toRepositoryMethodModel(entityClass, null), repo)
            template.addTextSegment(");")

            // The file is made writable first, and only in unit-test mode, because the template
            // start edits the document.
            WriteCommandAction.writeCommandAction(project).run<Throwable> {
                editor.makeFileWritableIfUnitTestMode()
                templateManager.startTemplate(editor, template)
            }
        }
    }

    private fun getIntentionRequest(psiElement: PsiElement): Request? {
        val quickFixRequest = QueryMethodCompletionRequest(psiElement) ?: return null
        // Only the repository class and the declared type are used. A null type marks a typeless
        // declaration and selects the dialog path.
        val (repoClass, type) = quickFixRequest
        val expression = psiElement.text
        // The end of the name element is where the parameter list should begin.
        val paramListStartOffset = psiElement.endOffset

        val repositoryEntityClass = getRepositoryEntityClass(repoClass) ?: return null
        return Request(paramListStartOffset, repoClass, expression, repositoryEntityClass, type == null)
    }

    private data class Request(
        val paramListStartOffset: Int,
        val repoClass: PsiClass,
        val expression: String,
        val entity: QueryEntityClass,
        val isTypelessDeclaration: Boolean
    )

}
