/*
 * Shows a bordered box that lists Grafana plugins, one row per plugin, each with a close button
 * that passes its plugin to pluginsRemoveListener. Each update call rebuilds every row from the
 * given list. The scroll pane stays hidden until at least one row exists. The panel never removes
 * a row by itself, so the list on screen changes only when update is called again.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel
import com.intellij.openapi.ui.popup.IconButton
import com.intellij.ui.InplaceButton
import com.intellij.ui.JBColor
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.awt.Cursor
import javax.swing.JLabel
import javax.swing.JScrollPane

class SelectedGrafanaPluginsPanel : JBPanelWithEmptyText(BorderLayout()) {

    private val scrollablePanel = ScrollablePanel(VerticalLayout(4))
    private val scrollPane: JScrollPane

    /**
     * Called with the clicked row's plugin; when null, close clicks do nothing.
     */
    var pluginsRemoveListener: ((GrafanaPlugin) -> Unit)? = null


    init {
        scrollPane = ScrollPaneFactory.createScrollPane(scrollablePanel, true)

        background = UIUtil.getListBackground()


        this.border = JBUI.Borders.customLine(JBColor.border(), 1)

        this.add(scrollPane, BorderLayout.CENTER)

        scrollablePanel.border = JBUI.Borders.empty(5)
        scrollablePanel.background = UIUtil.getListBackground()
        scrollPane.isVisible = false
    }

    fun update(plugins: List<GrafanaPlugin>) {
        // Rows are rebuilt from scratch on each call, so an empty list leaves the box with no
        // rows.
        this.scrollablePanel.removeAll()
        plugins.forEach { plugin ->
            val pluginPanel = BorderLayoutPanel()
            pluginPanel.background = UIUtil.getListBackground()

            val pluginLabel = JLabel(plugin.name)
            pluginLabel.border = JBUI.Borders.empty(0, 5, 4, 0)

            InplaceButton(
                IconButton(
                    DockerBundle.message("docker.container.observability.grafana.plugins.remove"),
                    AllIcons.Actions.Close,
                    AllIcons.Actions.CloseHovered)
            ) {
                // The lambda captures this iteration's plugin, so each button reports its own row.
                this.pluginsRemoveListener?.invoke(plugin)
            }.also { button ->
                button.setTransform(0, -JBUIScale.scale(2.coerceAtLeast(pluginLabel.font.size / 15)))
                button.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                pluginPanel.addToLeft(button)
            }

            pluginPanel.addToCenter(pluginLabel)

            scrollablePanel.add(pluginPanel)
        }

        // Hiding the pane on an empty list leaves only the bordered box.
        scrollPane.isVisible = scrollablePanel.componentCount > 0
        // The layout is revalidated after removeAll and add so the new rows are laid out and
        // painted.
        scrollablePanel.revalidate()
        scrollPane.revalidate()
        this.revalidate()
    }



}
