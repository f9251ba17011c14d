/*
 * Turns intention and quick-fix invocations into INTENTION_ACTION events for the project given at
 * construction. Both callbacks collect the implementing class name, the family name and a
 * quick-fix flag. They then hand these to registerIntentionInvocation, which registers one event
 * per invocation.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.IntentionInvocationListener
import com.telsaria.amplicode.analytics.register
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.designer.model.QuickFix
import com.intellij.openapi.project.Project

class AmplicodeIntentionsInvocationRegistrar(private val project: Project) : IntentionInvocationListener {

    override fun onIntentionInvoked(intentionAction: IntentionAction) {
        // qualifiedName is null for anonymous or local classes, which is why the parameter below
        // is nullable.
        val className = intentionAction::class.qualifiedName
        val familyName = intentionAction.familyName
        // The flag is set only when the intention also implements
        // com.intellij.designer.model.QuickFix.
        val isQuickFix = intentionAction is QuickFix
        registerIntentionInvocation(className, familyName, isQuickFix)
    }

    override fun onQuickFixInvoked(quickFix: LocalQuickFix) {
        val className = quickFix::class.qualifiedName
        val familyName = quickFix.familyName
        // Every LocalQuickFix is reported as a quick fix.
        val isQuickFix = true
        registerIntentionInvocation(className, familyName, isQuickFix)
    }

    /**
     * Returns the registered Event, but both callers discard it.
     */
    private fun registerIntentionInvocation(className: String?, familyName: String, isQuickFix: Boolean): Event {
        return Event.register(
            AmplicodeStatisticsEvents.INTENTION_ACTION,
            project, "action.class" to className,
            "action.family_name" to familyName,
            "action.is_quick_fix" to isQuickFix
        )
    }
}
