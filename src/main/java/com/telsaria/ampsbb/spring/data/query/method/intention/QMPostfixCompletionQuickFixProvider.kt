/*
 * Supplies quick fixes for unresolved reference expressions aimed at Spring Data repositories.
 * registerFixes resolves the repository class, the referenced name and the repository's entity
 * class, returning without fixes if any is null, and parses the name into a QueryMethodExpression.
 * A create-method fix is offered only for a valid expression, while the custom-method fix is
 * offered whenever resolution succeeds. Each fix gets a lambda that rechecks the reference against
 * the current PSI.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.telsaria.ampsbb.spring.data.query.method.getRepositoryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.intention.util.isInvalidRepoReference
import com.telsaria.ampsbb.spring.data.query.method.intention.util.resolveSpringDataRepoPsiClass
import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiReferenceExpression

class QMPostfixCompletionQuickFixProvider : UnresolvedReferenceQuickFixProvider<PsiReferenceExpression>() {

    /**
     * Restricts this provider to unresolved PsiReferenceExpression references.
     */
    override fun getReferenceClass(): Class<PsiReferenceExpression> {
        return PsiReferenceExpression::class.java
    }

    override fun registerFixes(ref: PsiReferenceExpression, registrar: QuickFixActionRegistrar) {
        val repoClass: PsiClass = ref.resolveSpringDataRepoPsiClass() ?: return
        val methodName = ref.referenceName ?: return
        val entityClass = repoClass.getRepositoryEntityClass() ?: return
        val expression = QueryMethodExpression(methodName, entityClass)

        registerCreateRepositoryMethodIfNeeded(ref, registrar, repoClass, entityClass, expression)

        // Registered regardless of whether the expression is valid or a select method.
        registerCreateCustomRepositoryMethod(ref, registrar, repoClass, entityClass)
    }

    private fun registerCreateRepositoryMethodIfNeeded(ref: PsiReferenceExpression, registrar: QuickFixActionRegistrar,
                                                       repoClass: PsiClass,
                                                       entityClass: QueryEntityClass,
                                                       expression: QueryMethodExpression) {
        // An invalid expression yields no create-method fix; registerCreateRepoMethodQuickFix
        // additionally drops non-select methods.
        if (expression.isValid) {
            val request = QMPostfixCompletionIntentionRequest(repoClass, expression, entityClass, ref) {
                // ref.isValid comes first, so isInvalidRepoReference is never called on an element
                // that has become invalid.
                ref.isValid && ref.isInvalidRepoReference() && expression.isSelectMethod
            }
            request.registerCreateRepoMethodQuickFix(registrar)
        }
    }

    private fun registerCreateCustomRepositoryMethod(ref: PsiReferenceExpression, registrar: QuickFixActionRegistrar,
                                                     repoClass: PsiClass, queryEntityClass: QueryEntityClass) {
        val fix = CreateCustomRepoMethodFromRepoExpressionIntention(ref, repoClass, queryEntityClass) {
            // Same recheck as the create-method fix, without the select-method condition.
            ref.isValid && ref.isInvalidRepoReference()
        }
        registrar.register(fix)
    }
}
