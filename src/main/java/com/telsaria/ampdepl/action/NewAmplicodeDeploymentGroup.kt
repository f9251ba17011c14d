/*
 * Action group for new-file actions that reports the fixed category "Amplicode Deployment" through
 * NewFileActionWithCategory.
 */
package com.telsaria.ampdepl.action

import com.intellij.ide.actions.NewFileActionWithCategory
import com.intellij.openapi.actionSystem.DefaultActionGroup

class NewAmplicodeDeploymentGroup : DefaultActionGroup(), NewFileActionWithCategory {
    override fun getCategory(): String {
        return "Amplicode Deployment"
    }
}
