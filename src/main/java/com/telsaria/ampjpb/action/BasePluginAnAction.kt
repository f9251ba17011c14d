/*
 * Base for the plug-in's actions, which splits the IDE's actionPerformed into a gate and the work
 * itself. Subclasses implement doActionPerformed and may override skipLicenseCheck and
 * getPremPlace. This class decides whether the work runs directly or inside the licence service's
 * premium context.
 */
package com.telsaria.ampjpb.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import java.util.function.Supplier
import javax.swing.Icon

/**
 * An action of the plug-in. Its work runs only under the licence check of its premium place, unless
 * the action skips the check (free actions).
 */
abstract class BasePluginAnAction : AnAction {

    constructor(text: String? = null, description: String? = null, icon: Icon? = null) : super(text, description, icon)

    constructor(icon: Icon?) : super(icon)

    constructor(text: Supplier<String>, description: Supplier<String>, icon: Icon?) : super(text, description, icon)

    /** The work of the action, once the licence allows it. */
    protected abstract fun doActionPerformed(e: AnActionEvent)

    /** True for a free action, which runs without the licence check. */
    protected open fun skipLicenseCheck(): Boolean = false

    /** The premium place the licence check and the use count name. */
    open fun getPremPlace(): PremPlace = PremPlace.OTHER

    /** Without a project the licence can't be checked, so only a free action runs then. */
    override fun actionPerformed(e: AnActionEvent) {
        if (skipLicenseCheck()) {
            doActionPerformed(e)
            return
        }
        // With no project in the event, an action that needs the licence check returns silently,
        // showing no message.
        val project = e.project ?: return
        // The work is handed to the licence service as a block, so whether it runs at this point
        // is decided by runPremContext.
        PftService.runPremContext(project, getPremPlace()) { doActionPerformed(e) }
    }
}
