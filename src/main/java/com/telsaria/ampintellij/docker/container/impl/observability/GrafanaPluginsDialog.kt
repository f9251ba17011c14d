/*
 * Shows a dialog for choosing Grafana plugins from a checkbox tree, with a details pane for the
 * highlighted plugin and a list of the chosen ones. The tree gets two callbacks: one refills the
 * details pane, the other refreshes the chosen list when checks change. Removing an entry from
 * that list unchecks its tree node and then reloads the list from the tree, so the tree holds the
 * selection. The details fields are filled in while the panels are built inside init(), so
 * updateInfoPanel must not run before that. getData hands the tree's data to the caller.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.text.NumberFormat
import java.util.Locale
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea

class GrafanaPluginsDialog(
    val project: Project,
    val plugins: List<GrafanaPlugin>,
    private val selectedPlugins: List<GrafanaPlugin>,
) : HDialogWrapper(project), Disposable {

    /**
     * Assigned only inside createInfoPanel; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var labelTitle: Cell<JLabel>
    private lateinit var labelDesc: Cell<JTextArea>
    private lateinit var rowDownloads: Row
    private lateinit var labelDownloads: Cell<JLabel>
    private lateinit var linkSource: Cell<ActionLink>
    private lateinit var linkRepository: Cell<ActionLink>

    /**
     * Built on first use: either in createCenterPanel or on the first check change the tree
     * reports, whichever comes first.
     */
    private val selectedPluginsPanel by lazy { createSelectedPluginsListPanel() }

    /**
     * Function references let the tree push highlight changes and selection changes back into this
     * dialog.
     */
    private val tree = GrafanaPluginsCheckboxTree(plugins, selectedPlugins, ::updateInfoPanel, ::updateSelectedPlugins)

    private val treePanel = ToolbarDecorator.createDecorator(tree)
        .addExtraAction(ExpandAllTreeAction())
        .addExtraAction(CollapseAllTreeAction())
        .createPanel()

    init {
        // Must come first: it builds the center panel, which assigns the lateinit cells that
        // updateInfoPanel writes to.
        init()
        setTitle(DockerBundle.message("docker.container.observability.grafana.plugins.title"))
        contentPane.minimumSize = Dimension(1040, 600)
        // A placeholder plugin fills the details pane, so the title reads "Select plugins" before
        // anything is highlighted.
        updateInfoPanel(GrafanaPlugin("Select plugins"))
    }

    fun getData() = tree.getData()

    override fun createCenterPanel(): JComponent = panel {
        row {
            cell(GrafanaPluginsTreeFilterComponent(tree))
                .align(AlignX.FILL)
        }

        row {
            // Tree in column 0 and details in column 1, both with weight 1.0, so extra width is
            // shared equally between them.
            val panel = JPanel(GridBagLayout())
            panel.add(treePanel, gridConstraint(col = 0, row = 0))
            val additionalInfoPanel = JPanel(GridBagLayout()).also {
                it.border = JBUI.Borders.emptyLeft(20)
                // A zero preferred size keeps the details text from widening this column, so the
                // weights alone decide its share.
                it.preferredSize = Dimension(0, 0)
            }
            val pluginInfoPanel = createInfoPanel().also { it.preferredSize = Dimension(0, 0) }
            additionalInfoPanel.add(pluginInfoPanel, gridConstraint(col = 0, row = 0))
            val selectedPluginsPanel = BorderLayoutPanel().also { it.preferredSize = Dimension(0, 0) }
            selectedPluginsPanel.addToTop(JBLabel(DockerBundle.message("docker.container.observability.grafana.plugins.selected")).also {
                it.border = JBUI.Borders.empty(0,0,8,0)
            })
            // Qualified with the outer class because the local selectedPluginsPanel shadows the
            // lazy field of the same name.
            selectedPluginsPanel.addToCenter(this@GrafanaPluginsDialog.selectedPluginsPanel)
            additionalInfoPanel.add(selectedPluginsPanel, gridConstraint(col = 0, row = 1))
            panel.add(additionalInfoPanel, gridConstraint(col = 1, row = 0))
            cell(panel).align(Align.FILL)
        }.resizableRow()
    }

    private fun createInfoPanel(): JComponent = panel {
        row {
            labelTitle = label("")
        }
        row {
            labelDesc = textArea()
                .rows(3)
                .applyToComponent {
                    emptyText.text = "<No description>"
                    background = JBColor.PanelBackground
                    isFocusable = false
                    lineWrap = true
                    wrapStyleWord = true
                    isEditable = false
                    font = JBUI.Fonts.label()
                    border = JBUI.Borders.empty()
                    (parent.parent as? JBScrollPane)?.border =
                        JBUI.Borders.empty()
                }
                .align(AlignX.FILL)
        }
        rowDownloads = row(DockerBundle.title("docker.container.observability.grafana.plugins.downloads")) {
            labelDownloads = label("")
        }
        row {
            linkSource = link("") {
                // The link opens its own displayed text, so the URL written by updateInfoPanel is
                // also the link target.
                BrowserUtil.browse(linkSource.component.text)
            }
        }
        row {
            linkRepository = link("") {
                BrowserUtil.browse(linkRepository.component.text)
            }
        }
    }

    private fun createSelectedPluginsListPanel(): SelectedGrafanaPluginsPanel {
        return SelectedGrafanaPluginsPanel().apply {
            emptyText.text = DockerBundle.message("docker.container.observability.grafana.plugins.selected.not")
            // Runs when an entry is removed from the list: it unchecks the matching node, then
            // rebuilds the list from the tree so the two agree.
            pluginsRemoveListener = {
                tree.uncheckNodeByData(it)
                updateSelectedPlugins(tree.getData())
            }
            update(selectedPlugins)
        }
    }

    private fun updateSelectedPlugins(plugins: List<GrafanaPlugin>) {
        selectedPluginsPanel.update(plugins)
    }

    /**
     * A null item blanks every field. The downloads row is hidden only when a real item has zero
     * downloads, and the count is formatted for the default locale, so 1234567 reads 1,234,567
     * under a US locale.
     */
    private fun updateInfoPanel(item: GrafanaPlugin?) {
        labelTitle.component.text = item?.name ?: ""
        labelDesc.component.text = if (item == null) "" else item.description
        rowDownloads.visible(item == null || item.downloads != 0L)
        labelDownloads.component.text = item?.downloads?.let { NumberFormat.getInstance(Locale.getDefault()).format(it) } ?: ""
        linkSource.component.text = item?.url ?: ""
        val item = item?.links?.firstOrNull { it.rel == "self" }
        linkRepository.component.text = if (item != null) "https://grafana.com" + item.href else ""
    }

    /**
     * Every cell fills its area and has weight 1.0 on both axes, so rows and columns split extra
     * space evenly.
     */
    private fun gridConstraint(col: Int, row: Int) = GridBagConstraints().apply {
        fill = GridBagConstraints.BOTH
        gridx = col
        gridy = row
        weightx = 1.0
        weighty = 1.0
    }

    override fun dispose() {
        super.dispose()
    }

    /**
     * Toolbar action added to the tree's decorator that expands every node.
     */
    private inner class ExpandAllTreeAction :
        AnAction(DockerBundle.message("docker.container.observability.grafana.plugins.tree.expand"), null, AllIcons.Actions.Expandall) {

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.expandAll(tree)
        }
    }

    /**
     * Toolbar action that collapses the tree through TreeUtil, passing 1 as the level argument.
     */
    private inner class CollapseAllTreeAction :
        AnAction(DockerBundle.message("docker.container.observability.grafana.plugins.tree.collapse"), null, AllIcons.Actions.Collapseall) {

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.collapseAll(tree, 1)
        }
    }
}
