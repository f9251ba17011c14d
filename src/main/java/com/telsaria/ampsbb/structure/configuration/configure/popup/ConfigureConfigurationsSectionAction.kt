/*
 * Offers an "add configuration" action that collects grouped actions from every Spring starter and
 * configuration contributor extension and shows them in a speed-searchable popup. update shows the
 * action only when the project has a build system and the event comes from the configurations
 * section node, a global action place or a Java package. actionPerformed chooses the popup place
 * by whether the event came from the navigator toolbar.
 */
package com.telsaria.ampsbb.structure.configuration.configure.popup

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isInNavigatorToolbar
import com.telsaria.ampsbb.action.isUnderJavaPackage
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.ConfigurationsSection
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import javax.swing.SwingConstants

class ConfigureConfigurationsSectionAction : AnAction(
    SpringBundle.message("add.configuration"),
    null,
    SpringIcons.Configurations.configurationsIcon
) {
    companion object {
        const val CONFIGURE_POPUP_PLACE = "popup@ConfigurePopup"
        const val NAVIGATOR_CONFIGURE_POPUP_PLACE = "popup@NavigatorConfigurePopup"
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val actions = ConfigurationContributor.createActions(project)

        // The place string is passed to the popup, so events from its items carry it and can tell
        // a navigator-toolbar launch from others.
        val actionPlace = if (e.isInNavigatorToolbar()) NAVIGATOR_CONFIGURE_POPUP_PLACE else CONFIGURE_POPUP_PLACE
        JBPopupFactory.getInstance().createActionGroupPopup(
            SpringBundle.message("add.configuration"), DefaultActionGroup(actions),
            e.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false, actionPlace
        ).apply {
            setAdText(ToolWindowResourceBundle.message("start.typing.for.search"), SwingConstants.LEFT)
            setCaptionIcon(SpringIcons.Configurations.configurationsIcon)
            showInBestPositionFor(e.dataContext)
        }
    }

    override fun update(e: AnActionEvent) {
        // Global places get a caption naming starters and libraries, while other places keep the
        // constructor's text.
        if (e.isGlobalActionPlace()) {
            e.presentation.text = SpringBundle.message("add.configuration.starter.or.lib")
        }
        // A missing project counts as having no build system, which hides and disables the action.
        val hasBuildSystem = e.project?.let { BuildSystemModuleUtils.hasBuildSystem(it) } ?: false
        e.presentation.isEnabledAndVisible = hasBuildSystem
                && (e.node() is ConfigurationsSection || e.isGlobalActionPlace() || e.isUnderJavaPackage())
    }

    /**
     * update runs on a background thread, where the build-system check and node lookup happen.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
