/*
 * An intention that creates a custom repository implementation class and method for the expression
 * at ref, then puts call parentheses after ref. Whether it is offered depends only on the
 * isAvailable lambda given to the constructor. On invoke it records the call for analytics and
 * passes ref, repoClass and the entity's qualified name to
 * CreationCustomRepoClassesAndMethodUseCase. The use case's completion callback then adds the
 * braces inside project.write.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.amplicode.analytics.registerIntentionInvocation
import com.telsaria.ampsbb.spring.data.SpringDataIcons
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.intention.util.QMIntentionUtils
import com.telsaria.ampsbb.spring.data.query.method.intention.util.customrepo.CreationCustomRepoClassesAndMethodUseCase
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.Icon

class CreateCustomRepoMethodFromRepoExpressionIntention(
    val ref: PsiElement,
    val repoClass: PsiClass,
    val queryEntityClass: QueryEntityClass,
    val isAvailable: () -> Boolean,
) : AmplicodeBaseIntentionAction(), Iconable, PriorityAction {

    //Text is prefixed with a zero-width space character
    override fun getText(): String =
        "\u200B" + SpringDataMessageBundle.message("create.custom.repository.method.intention.name")

    override fun getIcon(flags: Int): Icon = SpringDataIcons.CREATE_CUSTOM_REPO_CUSTOM_INTENTION_ICON

    override fun getFamilyName(): String = "Amplicode"

    override fun getPriority(): PriorityAction.Priority = QMIntentionUtils.createCustomRepoMethodIntentionPriority

    /**
     * The action is not wrapped in a write action as a whole; the only write shown here is the one
     * the callback opens with project.write.
     */
    override fun startInWriteAction(): Boolean = false

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return isAvailable.invoke()
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        // Without an editor nothing happens, not even the analytics registration.
        if (editor == null) return
        registerIntentionInvocation(this, project)
        CreationCustomRepoClassesAndMethodUseCase(
            ref,
            repoClass,
            queryEntityClass.qName
        ).createAndNavigateToImplMethod(
            editor
        ) { _ ->
            project.write {
                // The callback's argument is ignored, and the braces go after the end of ref in
                // the editor where the intention ran.
                QMPostfixCompletionIntention.addBracesIfNeeded(editor, ref)
            }
        }
    }
}
