/*
 * Shows suggested Compose services as a checkbox list beside a configuration panel for the
 * highlighted entry, where each suggestion's image support supplies one configuration dialog. The
 * details panel builds each entry's component on first request, sets up its dialog and keeps the
 * list label in step with the dialog's service name. Validation joins a uniqueness check on the
 * checked entries' service names with the validators of the checked panels, and getServiceModels
 * gathers the resulting models from checked entries only.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.util.ui.IconCheckBoxList
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.ide.plugins.MultiPanel
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CheckBoxList
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBSplitter
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListSelectionModel

class SuggestionsDockerServiceDialogWrapper(
    val suggestions: List<ComposeServiceSuggestion>,
    composeFile: ComposeFile
) : HDialogWrapper(composeFile.project) {

    /**
     * Dialogs are made for every suggestion, checked or not, so unchecking and rechecking an entry
     * keeps its edits.
     */
    private val dialogs = suggestions.associateWith { it.imageSupport.createConfigurationDialog(composeFile) }

    internal val checkBoxList: CheckBoxList<ComposeServiceSuggestion> = createCheckBoxList()
    private val detailsPanel: MultiPanel = MyDetailsPanel()

    init {
        title = "Add Docker Compose Services"

        // create the details component of every item up front
        repeat(checkBoxList.itemsCount) {
            detailsPanel.select(it, true)
        }
        checkBoxList.selectedIndex = 0

        // init() builds the dialog UI through createCenterPanel, so the list and details panel
        // must already exist.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel(BorderLayout())

        val splitter = JBSplitter(false, 0.4f, 0.3f, 0.5f)
        val pane = ScrollPaneFactory.createScrollPane(JBUI.Panels.simplePanel(checkBoxList))
        pane.border = IdeBorderFactory.createBorder(SideBorder.RIGHT)
        splitter.firstComponent = pane
        splitter.secondComponent = JBUI.Panels.simplePanel(detailsPanel)
        panel.add(splitter)

        return panel
    }

    /**
     * Only checked entries count: two checked services both named "db" give a list of size 2 but a
     * set of size 1, which fails; an unchecked duplicate does not.
     */
    override fun doValidate(): ValidationInfo? {
        val serviceNames = getServiceNames()
        val uniqueServiceNames = serviceNames.toSet()
        if (serviceNames.size != uniqueServiceNames.size) {
            return ValidationInfo("Service names should be unique")
        }
        return null
    }

    override fun doValidateAll(): List<ValidationInfo> {
        val validationInfo = super.doValidateAll()

        // Panels of unchecked entries are skipped, so their errors never block OK.
        getSelectedDetailsComponents().forEach {
            if (it !is DialogPanel) {
                return@forEach
            }

            validationInfo += it.validateAll()
        }

        return validationInfo
    }

    fun getServiceModels(): Map<String, ComposeServiceModel> {
        // The linked map keeps checkbox order, and a later entry with an equal name replaces an
        // earlier one.
        val services = LinkedHashMap<String, ComposeServiceModel>()
        getSelectedDialogs().forEach {
            services[it.getServiceName()] = it.resultServiceModel()
            // A dialog may also add a second named service beside its own.
            it.getAddAdditionalService()?.let { additionalService ->
                services[additionalService.first] = additionalService.second
            }
        }
        return services
    }

    private fun createCheckBoxList(): CheckBoxList<ComposeServiceSuggestion> {
        val checkBoxList = object : IconCheckBoxList<ComposeServiceSuggestion>() {
            override fun getIcon(index: Int): Icon? {
                return suggestions.getOrNull(index)?.imageSupport?.info?.icon
            }

            override fun getSecondaryText(index: Int): String? {
                return suggestions.getOrNull(index)?.imageSupport?.info?.name
            }
        }
        checkBoxList.border = JBUI.Borders.empty(6)
        checkBoxList.selectionMode = ListSelectionModel.SINGLE_SELECTION
        checkBoxList.addListSelectionListener {
            // Reacting only to the final event shows each selection once; an empty selection gives
            // index -1, which create turns into the placeholder panel.
            if (it.valueIsAdjusting) {
                return@addListSelectionListener
            }

            val itemIndex = checkBoxList.selectedIndex
            detailsPanel.select(itemIndex, true)
        }

        for (suggestion in suggestions) {
            // An unnamed suggestion is labelled with its image support's name.
            val name = suggestion.name ?: suggestion.imageSupport.info.name
            checkBoxList.addItem(suggestion, name, true)
        }

        return checkBoxList
    }

    private fun getSelectedItems(): List<ComposeServiceSuggestion> =
        (0 until checkBoxList.itemsCount)
            .filter { checkBoxList.isItemSelected(it) }
            .mapNotNull { checkBoxList.getItemAt(it) }

    private fun getSelectedDialogs(): List<DockerServiceConfigurationDialog<*>> =
        getSelectedItems()
            .mapNotNull { dialogs[it] }

    /**
     * Detail components are looked up by list index, which matches because init builds them in
     * index order.
     */
    private fun getSelectedDetailsComponents(): List<Component> =
        (0 until checkBoxList.itemsCount)
            .filter { checkBoxList.isItemSelected(it) }
            .mapNotNull { detailsPanel.getComponent(it) }

    fun getServiceNames() = getSelectedDialogs().map { it.getServiceName() }

    inner class MyDetailsPanel : MultiPanel() {

        override fun create(key: Int): JComponent {
            // Negative keys come from an empty list selection.
            if (key < 0) {
                return JBPanelWithEmptyText(BorderLayout())
                    .withEmptyText("Select service to configure")
            }

            val item = checkBoxList.getItemAt(key)
                ?: error("No item with index $key")

            val itemDialog = dialogs[item]
            // A suggestion without a dialog gets a text-only panel instead.
            val panel = itemDialog?.createPanel(this@SuggestionsDockerServiceDialogWrapper)
                ?: panel { row { text("Configuration for this service is not available") } }

            if (itemDialog != null) {
                // The dialog is initialised before the customizer and preset name run, and the
                // label is then refreshed from the name the dialog actually holds.
                itemDialog.init()
                item.dialogCustomizer?.invoke(itemDialog)
                item.name?.let { itemDialog.setServiceName(it) }
                checkBoxList.updateItem(item, item, itemDialog.getServiceName())

                // Renaming inside the dialog relabels the list entry, and doValidate reads the
                // same names.
                itemDialog.onServiceNameChanged {
                    checkBoxList.updateItem(item, item, it)
                }
            }

            // Validators are tied to this dialog's disposable, so they end when the dialog closes.
            panel.registerValidators(this@SuggestionsDockerServiceDialogWrapper.disposable)

            return panel
        }

    }

}
