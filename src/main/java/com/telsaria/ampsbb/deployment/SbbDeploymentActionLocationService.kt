/*
 * Answers the deployment layer's questions about where an action was invoked by delegating each
 * method to the plugin's shared action-place helpers.
 */
package com.telsaria.ampsbb.deployment

import com.telsaria.ampdepl.action.DeploymentActionLocationService
import com.intellij.openapi.actionSystem.AnActionEvent
import com.telsaria.ampsbb.action.isGlobalActionPlace

class SbbDeploymentActionLocationService : DeploymentActionLocationService {
    override fun isGlobalActionPlace(e: AnActionEvent): Boolean {
        return e.isGlobalActionPlace()
    }

    override fun isNavigatorContextMenu(e: AnActionEvent): Boolean {
        // The fully qualified name is needed because, inside this class, an unqualified call would
        // resolve to this same member and recurse.
        return com.telsaria.ampsbb.action.isNavigatorContextMenu(e)
    }
}
