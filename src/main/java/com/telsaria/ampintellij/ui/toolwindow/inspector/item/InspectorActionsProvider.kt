/*
 * Gathers the actions shown for an InspectorModel from every provider registered at the extension
 * point, separately for the inspector and for line markers. For each provider, intentions are
 * wrapped into actions first, and plain actions follow. Each plain action is bound to the model's
 * PSI element unless it is a separator, and without a PSI element plain actions are dropped.
 * filterActions lets providers keep only items declaring the model's exact class.
 * ActionsDropDownLink opens its popup only when that popup has selected values.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.item

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.DropDownLink
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement

/** Provider of actions specially developed for Designer Inspector */
abstract class InspectorActionsProvider {

    abstract fun getInspectorIntentions(model: InspectorModel): List<IntentionAction>
    abstract fun getInspectorActions(model: InspectorModel): List<AnAction>
    /**
     * Line-marker items default to none, so a provider overrides these only when it contributes
     * there.
     */
    open fun getLineMarkerIntentions(model: InspectorModel): List<IntentionAction> = emptyList()
    open fun getLineMarkerActions(model: InspectorModel): List<AnAction> = emptyList()

    /**
     * Matching is by exact class, so a subclass of an accepted model class is not accepted. Items
     * that are not InspectorAction, or not of type T, are dropped.
     */
    protected inline fun <reified T> List<Any>.filterActions(model: InspectorModel) =
            mapNotNull { it as? InspectorAction }
                    .filter { it.acceptableModelClasses.contains(model::class.java) }
                    .mapNotNull { it as? T }

    companion object {
        val EP = ExtensionPointName.create<InspectorActionsProvider>("com.telsaria.ampintellij.inspectorActionsProvider")

        /**
         * The result keeps extension registration order, with each provider's items concatenated.
         */
        @JvmStatic
        fun getAllInspectorItems(model: InspectorModel): List<AnAction> {
            return mutableListOf<AnAction>().also { destination ->
                EP.extensions.forEach {
                    destination += getInspectorItems(model, it)
                }
            }
        }

        fun getAllLineMarkerItems(model: InspectorModel): List<AnAction> {
            return mutableListOf<AnAction>().also { destination ->
                EP.extensions.forEach {
                    destination += getLineMarkerItems(model, it)
                }
            }
        }

        private fun getInspectorItems(model: InspectorModel, provider: InspectorActionsProvider): List<AnAction> {
            val inspectorIntentions = provider.getInspectorIntentions(model).map { it.wrapToAction() }
            val psi = model.psiElement
            return if (psi != null) inspectorIntentions + provider.getInspectorActions(model).withPsi(psi)
            else inspectorIntentions
        }

        private fun getLineMarkerItems(model: InspectorModel, provider: InspectorActionsProvider): List<AnAction> {
            val inspectorIntentions = provider.getLineMarkerIntentions(model).map { it.wrapToAction() }
            val psi = model.psiElement
            return if (psi != null) inspectorIntentions + provider.getLineMarkerActions(model).withPsi(psi)
            else inspectorIntentions
        }

        /**
         * Replaces the default action listeners so the popup is shown only when it has selected values.
         */
        class ActionsDropDownLink(item: String, popupBuilder: (DropDownLink<String>) -> JBPopup) :
                DropDownLink<String>(item, popupBuilder) {

            init {
                // Existing listeners are removed so the base class's own popup handling does not
                // also fire.
                actionListeners.forEach { removeActionListener(it) }
                addActionListener {
                    // This check keeps a click that has just closed the popup from reopening it.
                    if (!popupState.isRecentlyHidden) {
                        val popup = popupBuilder.invoke(this)
                        popupState.prepareToShow(popup)
                        // Popups that are not ListPopupImpl yield null here, so they are never
                        // shown.
                        val selectedValues = (popup as? ListPopupImpl)?.selectedValues
                        if (selectedValues?.isNotEmpty() == true) {
                            popup.show(RelativePoint(this, popupPoint()))
                        }
                    }
                }
            }

        }

    }
}

fun IntentionAction.wrapToAction(): IntentionActionWrapper {
    // Intentions that are not Iconable get a null icon.
    val icon = (this as? Iconable)?.getIcon(1)
    return IntentionActionWrapper(this, icon)
}

fun Collection<AnAction>.withPsi(psiElement: PsiElement): List<AnAction> {
    // Separators stay unwrapped so they still act as separators in the menu.
    return map { action ->
        when (action) {
            is Separator -> action
            else -> ActionWithContextWrapper(psiElement, action)
        }
    }
}
