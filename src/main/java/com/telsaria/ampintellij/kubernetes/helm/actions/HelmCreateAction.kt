/*
 * Action that starts creating a new Helm chart by offering a popup of chart templates. When the
 * subscription check passes, it picks a target directory and builds one action per template
 * through `HelmTemplateEPBean.createActions`. Those actions are shown with speed search at the
 * best position for the event's context. `isAvailable` widens the base class's directory-based
 * availability to global action places and the navigator context menu.
 */
package com.telsaria.ampintellij.kubernetes.helm.actions

import com.telsaria.ampdepl.action.isGlobalActionPlace
import com.telsaria.ampdepl.action.isNavigatorContextMenu
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplateEPBean
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.intellij.ide.actions.CreateInDirectoryActionBase
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile

open class HelmCreateAction : CreateInDirectoryActionBase() {

    init {
        templatePresentation.icon = KubernetesIcons.Helm.helm
        templatePresentation.text = KubernetesBundle.message("helm.chart")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // The whole flow runs only when `noNeedToShowDialog` returns true.
        if (SubscriptionUtils.noNeedToShowDialog(project)) {
            val selectedFile: VirtualFile? = e.getData(CommonDataKeys.VIRTUAL_FILE)
            // A selected plain file is replaced by its parent, so charts/app/values.yaml gives
            // charts/app; with nothing selected, the guessed project directory is used.
            val dir = (if (selectedFile?.isDirectory == false) selectedFile.parent else selectedFile)
                ?: ProjectUtil.guessProjectDir(project)

            val actions = HelmTemplateEPBean.createActions(project)
            val popup = JBPopupFactory.getInstance().createActionGroupPopup(
                "Create Helm Chart",
                DefaultActionGroup(actions),
                e.dataContext,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                false,
                null
            )

            popup.showInBestPositionFor(e.dataContext)
        }
    }

    override fun isAvailable(e: AnActionEvent): Boolean {
        // Kept available outside a directory context too: in global action places and in the
        // navigator context menu.
        return super.isAvailable(e) || e.isGlobalActionPlace() || e.isNavigatorContextMenu()
    }
}
