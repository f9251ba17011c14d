/*
 * Offers a popup for adding a third-party service as a dependency of the Helm chart that contains
 * the selected file. `actionPerformed` takes every service from `ThirdPartyServicesManager` and
 * keeps only those with Helm chart support. It groups them by category and wraps each one in an
 * `AddServiceToHelmAction` bound to the chart directory. `update` shows the action only for YAML
 * chart files, and both methods treat the "EditorToolbar" place specially.
 */
package com.telsaria.ampintellij.kubernetes.helm.actions

import com.telsaria.ampdepl.ThirdPartyServicesManager
import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupportManager
import com.telsaria.ampintellij.kubernetes.helm.isChartFile
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.ui.popup.JBPopupFactory
import org.jetbrains.yaml.psi.YAMLFile
import java.awt.Component

open class AddHelmDependencyAction : AnAction() {
    init {
        templatePresentation.icon = CommonIcons.PluginIcon
        templatePresentation.text = KubernetesBundle.message("helm.actions.add.dependency.title")
        templatePresentation.description =
            KubernetesBundle.message("helm.actions.add.dependency.description")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return

        // True in every place except the editor toolbar, and handed to each child action as its
        // third constructor argument.
        val addDependencyToPsi = e.place != "EditorToolbar"

        val categories = ThirdPartyServicesManager.getInstance().getCategoriesList()
        // Categories are ordered by their position in the manager's category list, so the popup
        // sections follow that list rather than alphabetical order.
        val services = ThirdPartyServicesManager.getInstance().getServicesList()
            .groupBy { it.category }
            .toSortedMap { o1, o2 -> categories.indexOf(o1).compareTo(categories.indexOf(o2)) }
            .mapValues {
                it.value.filter {
                    // Services for which `HelmChartSupportManager` returns no chart entries are
                    // dropped, because there is nothing to add for them.
                    HelmChartSupportManager.getInstance().getByService(it.id).isNotEmpty()
                }.map {
                    // The chart directory is taken as the parent of the selected file, e.g. the
                    // directory holding Chart.yaml.
                    AddServiceToHelmAction(virtualFile.parent, it, addDependencyToPsi)
                }
            }
            .filterValues {
                // Drop categories whose services were all filtered out, so no separator appears
                // with nothing under it.
                it.isNotEmpty()
            }
            .flatMap {
                // Each category becomes a titled separator followed by its actions; a category
                // with two supported services contributes three entries.
                listOf(Separator(it.key.title)).plus(it.value)
            }

        val popup = JBPopupFactory.getInstance().createActionGroupPopup(
            KubernetesBundle.message("helm.actions.add.dependency.popup.title"),
            DefaultActionGroup(services),
            e.dataContext,
            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
            true,
            null,
            10,
            null,
            null
        )

        val eventSource = e.inputEvent?.source
        // From the editor toolbar the popup is anchored under the clicked component; any other
        // place, or a source that is not a component, centers it in the project window.
        if (eventSource is Component && e.place == "EditorToolbar") {
            popup.showUnderneathOf(eventSource)
        } else {
            popup.showCenteredInCurrentWindow(project)
        }
    }

    override fun update(e: AnActionEvent) {
        val file = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile
        // Hidden unless the current PSI file is a YAML file recognised as a chart file.
        e.presentation.isEnabledAndVisible = file != null && file.isChartFile()
        if (e.place == "EditorToolbar") {
            // On the editor toolbar the plugin icon is replaced by a generic add icon.
            e.presentation.icon = AllIcons.General.Add
        }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
