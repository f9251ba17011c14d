/*
 * One popup entry for a BrowsableResource: the target string serves both as the menu label and as
 * the argument to openInBrowser.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions

import com.telsaria.ampintellij.kubernetes.helm.view.resources.BrowsableResource
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class TargetOpenInBrowserAction(
    val resourceWrapper: BrowsableResource,
    val target: String
) : AnAction() {

    init {
        templatePresentation.text = target
    }

    override fun actionPerformed(e: AnActionEvent) {
        resourceWrapper.openInBrowser(target)
    }

}
