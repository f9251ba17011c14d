/*
 * Offers quick fixes when a Kotlin name written as a member of some expression cannot be resolved
 * and that expression's type is a Spring Data repository. The path runs from the unresolved name
 * up to its dot-qualified expression. The Kotlin analysis API then gives the receiver's class
 * name, which is looked up as a PsiClass and checked as a repository that has an entity class.
 * Both fixes are then registered from one shared request.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampsbb.spring.data.query.method.getRepositoryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.telsaria.ampsbb.spring.data.query.method.intention.CreateCustomRepoMethodFromRepoExpressionIntention
import com.telsaria.ampsbb.spring.data.query.method.intention.QMPostfixCompletionIntentionRequest
import com.telsaria.ampsbb.spring.data.query.method.intention.registerCreateRepoMethodQuickFix
import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider
import com.intellij.psi.JavaPsiFacade
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.types.symbol
import org.jetbrains.kotlin.idea.references.KtReference
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression

class KtQMPostfixCompletionQuickFixProvider : UnresolvedReferenceQuickFixProvider<KtReference>() {

    override fun getReferenceClass(): Class<KtReference> = KtReference::class.java

    override fun registerFixes(ref: KtReference, registrar: QuickFixActionRegistrar) {
        // Only simple name references qualify; any other KtReference gets no fixes.
        val nameReferenceExpression = ref.element as? KtNameReferenceExpression ?: return
        val expressionText = nameReferenceExpression.text ?: return

        // Covers both `repo.findByName`, where the name sits directly under the dot expression,
        // and `repo.findByName(x)`, where a call sits between them; any other shape gets no fixes.
        val referenceExpressionParent = when {
            nameReferenceExpression.parent is KtDotQualifiedExpression ->
                nameReferenceExpression.parent as? KtDotQualifiedExpression
            nameReferenceExpression.parent is KtCallExpression
                    && nameReferenceExpression.parent.parent is KtDotQualifiedExpression ->
                    nameReferenceExpression.parent.parent as? KtDotQualifiedExpression
            else -> null
        } ?: return

        // expressionType is only available inside analyze; the chain yields null when the type is
        // unresolved or has no class symbol, and then nothing is offered.
        val receiverTypeQName = analyze(referenceExpressionParent) {
            referenceExpressionParent.receiverExpression.expressionType?.symbol?.classId?.asFqNameString()
        } ?: return

        // The lookup uses the expression's resolve scope, so the receiver class must be visible
        // from that module.
        val pc = JavaPsiFacade.getInstance(nameReferenceExpression.project)
                .findClass(receiverTypeQName, referenceExpressionParent.resolveScope) ?: return

        val repo = pc.takeIf { InjectionUtils.isSpringDataRepository(it) } ?: return

        val entity = repo.getRepositoryEntityClass() ?: return

        // The unresolved name's text is parsed as a query method expression against the entity;
        // the trailing lambda returns true unconditionally.
        val request = QMPostfixCompletionIntentionRequest(
                repo,
                QueryMethodExpression(expressionText, entity),
                entity,
                nameReferenceExpression
        ) { true }

        request.registerCreateRepoMethodQuickFix(registrar)
        // Both fixes share the same reference, repository and entity, so the user sees two
        // alternatives for the same name.
        registerCreateCustomRepoMethodQuickFix(request, registrar)
    }

    private fun registerCreateCustomRepoMethodQuickFix(
            request: QMPostfixCompletionIntentionRequest,
            registrar: QuickFixActionRegistrar
    ) {
        registrar.register(
                CreateCustomRepoMethodFromRepoExpressionIntention(request.ref, request.repo, request.entityClass) { true }
        )
    }
}
