/*
 * Settings page where the user checks or unchecks discovered tools. Unchecked tool names are kept
 * in an in-memory set, which is compared against McpServerSettings and written back to it.
 * createComponent loads the tool list from McpServerService, copies the persisted set, and hands
 * that same mutable set to the checkbox tree together with showDetails as a selection callback.
 * apply stores the set and asks the service to refresh its tools. reset reloads the set and
 * redraws the tree. disposeUIResources drops every UI reference until createComponent runs again.
 */
package com.telsaria.mcp.server.settings

import com.telsaria.mcp.server.DiscoveredTool
import com.telsaria.mcp.server.McpServerService
import com.telsaria.mcp.server.message.McpResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.ui.JBColor
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.JComponent

/**
 * A tree of the discovered MCP tools, each tool rendered with a checkbox.
 * Unchecked tools are persisted as disabled tools in the server settings.
 *
 * The Apply/OK buttons are enabled only when the set of disabled tools differs
 * from the one persisted in settings.
 */
class McpToolsConfigurable : SearchableConfigurable, Configurable.NoScroll {

    /** Current in-UI selection; starts as a copy of the persisted set. */
    private val disabledTools = mutableSetOf<String>()
    /**
     * Filled in createComponent; showDetails scans it to find which tools list the selected one as
     * a dependency.
     */
    private var allTools: List<DiscoveredTool> = emptyList()
    /**
     * Both UI references are non-null only between createComponent and disposeUIResources.
     */
    private var tree: McpToolsCheckboxTree? = null
    private var detailsArea: JBTextArea? = null

    override fun getId(): String = ID

    override fun getDisplayName(): String = McpResourceBundle.message("mcp.tools.settings.name")

    override fun createComponent(): JComponent {
        allTools = McpServerService.getInstance().allTools
        // The set is reloaded from settings on each creation, so unapplied edits from an earlier
        // opening of the page are discarded.
        disabledTools.clear()
        disabledTools.addAll(persistedDisabledTools())

        // The tree gets the live set, not a copy, so isModified and apply see whatever the tree
        // puts into it.
        val treeComponent = McpToolsCheckboxTree(allTools, disabledTools, ::showDetails)
        tree = treeComponent

        val treePanel = ToolbarDecorator.createDecorator(treeComponent)
            .addExtraAction(ExpandAllAction(treeComponent))
            .addExtraAction(CollapseAllAction(treeComponent))
            .createPanel()

        val details = JBTextArea().apply {
            isEditable = false
            isFocusable = false
            lineWrap = true
            wrapStyleWord = true
            rows = 4
            font = JBUI.Fonts.label()
            background = JBColor.PanelBackground
            border = JBUI.Borders.empty()
            emptyText.text = McpResourceBundle.message("mcp.tools.details.empty")
        }
        detailsArea = details

        val detailsScrollPane = ScrollPaneFactory.createScrollPane(details, true).apply {
            background = JBColor.PanelBackground
            viewport.background = JBColor.PanelBackground
        }

        return panel {
            row {
                cell(treePanel).align(Align.FILL)
            }.resizableRow()
            row {
                cell(detailsScrollPane).align(AlignX.FILL)
            }
        }
    }

    /**
     * Set equality ignores order and duplicates, so a persisted list with the same names in
     * another order counts as unmodified.
     */
    override fun isModified(): Boolean = disabledTools != persistedDisabledTools()

    override fun apply() {
        // Sorting gives the stored list a stable order whatever the set's iteration order.
        McpServerSettings.state.disabledTools = disabledTools.sorted().toMutableList()
        McpServerService.getInstance().refreshTools()
    }

    override fun reset() {
        disabledTools.clear()
        disabledTools.addAll(persistedDisabledTools())
        // The tree is redrawn from the reloaded set, and the details area is cleared because the
        // old selection no longer applies.
        tree?.refresh()
        showDetails(null)
    }

    override fun disposeUIResources() {
        tree = null
        detailsArea = null
        allTools = emptyList()
        disabledTools.clear()
    }

    private fun persistedDisabledTools(): Set<String> =
        McpServerSettings.state.disabledTools.toSet()

    /**
     * Shows the selected tool's default description and dependency relations
     * in the details area. Tools with no relations show the description only.
     */
    private fun showDetails(tool: DiscoveredTool?) {
        // Returns quietly when the UI has not been created or has already been disposed.
        val area = detailsArea ?: return
        if (tool == null) {
            area.text = ""
            return
        }
        val builder = StringBuilder()
        val description = tool.defaultDescription.trim()
        // A blank description adds no empty line, so a tool with no description and no relations
        // leaves the area empty.
        if (description.isNotEmpty()) {
            builder.append(description).append('\n')
        }
        if (tool.dependsOn.isNotEmpty()) {
            builder.append(
                McpResourceBundle.message("mcp.tools.details.requires", tool.dependsOn.joinToString())
            ).append('\n')
        }
        // For example, if tool B has "A" in its dependsOn and A is selected, this collects B and
        // the area shows A as required by B.
        val dependents = allTools.filter { tool.name in it.dependsOn }
        if (dependents.isNotEmpty()) {
            builder.append(
                McpResourceBundle.message("mcp.tools.details.required.by", dependents.joinToString { it.name })
            ).append('\n')
        }
        area.text = builder.toString()
        // Moving the caret to the start keeps the scroll pane showing the top of the new text.
        area.caretPosition = 0
    }

    private class ExpandAllAction(private val tree: McpToolsCheckboxTree) :
        AnAction(McpResourceBundle.message("mcp.tools.tree.expand"), null, AllIcons.Actions.Expandall) {

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.expandAll(tree)
        }
    }

    private class CollapseAllAction(private val tree: McpToolsCheckboxTree) :
        AnAction(McpResourceBundle.message("mcp.tools.tree.collapse"), null, AllIcons.Actions.Collapseall) {

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.collapseAll(tree, 1)
        }
    }

    companion object {
        /**
         * Returned by getId to identify this page.
         */
        const val ID = "com.telsaria.mcp.server.settings.tools"
    }
}
