/*
 * Describes actions from the Amplicode Spring plugin by their id, class, template text,
 * presentation text, invocation place and whether they are groups. Actions from elsewhere yield
 * null.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.impl.isFromAmplicodeSpringPlugin
import com.telsaria.amplicode.analytics.withParams
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.ActionUtil

class AmplicodeActionUsageRegistrar : AmplicodeActionEventRegistrar() {

    override fun createAmplicodeActionEvent(action: AnAction, event: AnActionEvent): Event? {
        if (!isFromAmplicodeSpringPlugin(action)) {
            return null
        }
        // Delegating wrappers are unwrapped so that the id and class describe the underlying
        // action. The group check below still tests the outer action.
        val effectiveAction = ActionUtil.getDelegateChainRootAction(action)
        // getId returns null when the root action is not registered with the action manager, so
        // "action.id" can be null.
        val statEvent = Event(AmplicodeStatisticsEvents.AN_ACTION, event.project,
            "action.id" to ActionManagerEx.getInstanceEx().getId(effectiveAction),
            "action.is_group" to (action is ActionGroup),
            "action.place" to event.place,
            "action.class" to effectiveAction.javaClass.name,
            "action.template_text" to effectiveAction.templateText,
            "action.presentation_text" to event.presentation.text
        )

        // The delegate chain root may be a non-action object. When it is an IntentionAction
        // wrapped as an action, two extra params flag it and record the intention's class.
        val delegateChainRoot = ActionUtil.getDelegateChainRoot(action)
        if (delegateChainRoot is IntentionAction) {
            return statEvent.withParams(
                "action.is_intention_wrapper" to true,
                "action.intention.class" to delegateChainRoot::class.qualifiedName
            )
        }

        return statEvent
    }
}
