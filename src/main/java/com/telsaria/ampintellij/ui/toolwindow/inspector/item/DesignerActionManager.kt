/*
 * Extension contract for sources of designer actions. Each registered manager says whether it
 * accepts an element and, if it does, supplies actions and intentions for it. getAllActions asks
 * every registered manager in turn and joins their results, while getActionsFromGroup lets a
 * subclass build its action list from registered action groups.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.item

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

/**
 * Supplies the designer's actions and intentions for the elements it accepts (gutter markers and
 * the inspector list them). Each implementation is registered on the designerActionManager point.
 */
abstract class DesignerActionManager {

    /**
     * getAllActions skips a manager for which this is false, so neither of its lists is asked for.
     */
    abstract fun isAvailable(psiElement: PsiElement): Boolean

    abstract fun getActions(psiElement: PsiElement): List<AnAction>

    /**
     * When reached through getAllActions, this is called only after isAvailable accepted the
     * element.
     */
    abstract fun getIntentions(psiElement: PsiElement): List<IntentionAction>

    /**
     * The children of the registered action groups, in the order given; an unknown id adds nothing.
     */
    protected fun getActionsFromGroup(vararg groupIds: String): List<AnAction> =
        groupIds.flatMap { id ->
            (ActionManager.getInstance().getAction(id) as? ActionGroup)?.getChildren(null)?.toList().orEmpty()
        }

    companion object {
        /**
         * getAllActions goes through this point's managers in its order; for each one that accepts
         * the element, its intentions come before its actions.
         */
        val EP = ExtensionPointName.create<DesignerActionManager>("com.telsaria.ampintellij.designerActionManager")

        /**
         * The intentions (as actions) and the actions of every manager that accepts the element; the
         * actions are bound to the element.
         */
        @JvmStatic
        fun getAllActions(psiElement: PsiElement): List<AnAction> =
            EP.extensionList
                .filter { it.isAvailable(psiElement) }
                .flatMap { manager ->
                    manager.getIntentions(psiElement).map { it.wrapToAction() } +
                            manager.getActions(psiElement).withPsi(psiElement)
                }
    }
}
