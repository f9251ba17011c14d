@file:JvmName("QMPostfixCompletionIntentionRequestKt")

package com.telsaria.ampsbb.spring.data.query.method.intention

import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.psi.PsiMethodCallExpression

fun QMPostfixCompletionIntentionRequest.registerCreateRepoMethodQuickFix(registrar: QuickFixActionRegistrar) {
    // Only select-style query methods get this fix. Other expressions register nothing.
    if (!expression.isSelectMethod) {
        return
    }

    // When the reference is a call's callee, the fix covers the whole call. Otherwise the fix
    // variant that appends braces is registered.
    when(ref.parent){
        is PsiMethodCallExpression ->  registrar.register(ref.parent.textRange,
                QMPostfixCompletionIntention(this), null)
        else ->  registrar.register(QMPostfixCompletionIntention.witAddBracesAfter(this))

    }
}
