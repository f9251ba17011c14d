/*
 * Gathers the repository class, the parsed query method expression, its entity class, the
 * referencing element and a deferred applicability check into one request, then registers a quick
 * fix from it. Non-select expressions get no fix.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.psi.PsiMethodCallExpression

/**
 * isFixRequired is stored as a function, so its condition is evaluated when it is invoked rather
 * than when the request is built.
 */
class QMPostfixCompletionIntentionRequest(val repo: PsiClass,
                                          val expression: QueryMethodExpression,
                                          val entityClass: QueryEntityClass,
                                          val ref: PsiElement,
                                          val isFixRequired: () -> Boolean)

fun QMPostfixCompletionIntentionRequest.registerCreateRepoMethodQuickFix(registrar: QuickFixActionRegistrar) {
    if (!expression.isSelectMethod) {
        return
    }

    /**
     * When the reference is the method part of a call such as repo.findByName(x), the fix covers
     * the whole call's text range; otherwise the intention comes from
     * QMPostfixCompletionIntention.witAddBracesAfter.
     */
    when(ref.parent){
        is PsiMethodCallExpression ->  registrar.register(ref.parent.textRange,
                QMPostfixCompletionIntention(this), null)
        else ->  registrar.register(QMPostfixCompletionIntention.witAddBracesAfter(this))

    }
}
