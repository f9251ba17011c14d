/*
 * Publishes intention and quick-fix invocations to subscribers of a project-level message bus
 * topic. The companion functions do the publishing. The top-level functions only reorder the
 * arguments or take the intention as receiver, and none of them builds an Event.
 */
package com.telsaria.amplicode.analytics

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

/** Told on the project's message bus each time one of the plug-in's intentions or quick fixes runs. */
interface IntentionInvocationListener {
    fun onIntentionInvoked(intentionAction: IntentionAction)

    fun onQuickFixInvoked(quickFix: LocalQuickFix)

    companion object {
        // JvmField makes TOPIC a plain static field for Java. ProjectLevel means subscribers
        // listen on a project's bus, not the application's.
        @JvmField
        @Topic.ProjectLevel
        val TOPIC: Topic<IntentionInvocationListener> = Topic(IntentionInvocationListener::class.java)

        fun registerIntentionInvoked(project: Project, intentionAction: IntentionAction) {
            // A disposed project's bus is never touched; the call just returns.
            if (project.isDisposed) return
            // syncPublisher calls each subscriber on this thread before returning.
            project.messageBus.syncPublisher(TOPIC).onIntentionInvoked(intentionAction)
        }

        fun registerQuickFixInvoked(project: Project, quickFix: LocalQuickFix) {
            if (project.isDisposed) return
            project.messageBus.syncPublisher(TOPIC).onQuickFixInvoked(quickFix)
        }
    }
}

/** Records that [intentionAction] was invoked in [project]. */
fun registerIntentionInvocation(intentionAction: IntentionAction, project: Project) {
    IntentionInvocationListener.registerIntentionInvoked(project, intentionAction)
}

/** Records that this intention was invoked in [project]. */
@JvmName("registerInvocation")
fun IntentionAction.registerIntentionInvocation(project: Project) {
    registerIntentionInvocation(this, project)
}
