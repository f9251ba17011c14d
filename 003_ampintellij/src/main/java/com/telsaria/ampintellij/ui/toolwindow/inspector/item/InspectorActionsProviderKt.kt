@file:JvmName("InspectorActionsProviderKt")

package com.telsaria.ampintellij.ui.toolwindow.inspector.item

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement

fun IntentionAction.wrapToAction(): IntentionActionWrapper {
    // Actions without Iconable get a null icon.
    val icon = (this as? Iconable)?.getIcon(1)
    return IntentionActionWrapper(this, icon)
}

fun Collection<AnAction>.withPsi(psiElement: PsiElement): List<AnAction> {
    // Separators pass through unwrapped so menu grouping is kept; every other action gets the
    // element context.
    return map { action ->
        when (action) {
            is Separator -> action
            else -> ActionWithContextWrapper(psiElement, action)
        }
    }
}
