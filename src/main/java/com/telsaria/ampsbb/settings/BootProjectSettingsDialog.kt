/*
 * Builds a settings dialog for one module out of pluggable sections. Each registered factory may
 * contribute a panel, which is stored under the factory's title as a card in a CardLayout. A side
 * list of every factory title switches the visible card. On OK, only sections that report a change
 * are committed, together in one write command, before the dialog closes.
 */
package com.telsaria.ampsbb.settings

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.OnePixelSplitter
import java.awt.CardLayout
import javax.swing.JComponent
import javax.swing.JPanel

class BootProjectSettingsDialog(private val module: Module) : HDialogWrapper(module.project) {
    private val sections: Map<String, SettingsSection>
    private val cardLayout: CardLayout
    private val panel: JPanel
    private val sidePanel: SidePanel

    init {
        // Factories that return null are dropped, and if two factories share a title, associate
        // keeps the later one.
        sections = SettingsSectionFactory.EP_NAME.extensions.mapNotNull { factory ->
            val section = factory.createSection(module)
            section?.let { Pair(factory.title, it) }
        }.associate { it.first to it.second }
        this.cardLayout = CardLayout()
        this.panel = JPanel(cardLayout)
        val sidePanelSections = SettingsSectionFactory.EP_NAME.extensions.map { SidePanelSection(it.title) }
        this.sidePanel = SidePanel(sidePanelSections) { section: SidePanelSection ->
            cardLayout.show(panel, section.title)
        }
        // init() calls createCenterPanel, so sidePanel and panel must be assigned before this
        // call. The cards are added afterwards into the panel, which is already in the splitter.
        init()
        sections.forEach { panel.add(it.value.panel, it.key); }

        title = "Spring Boot Project Settings"
    }

    override fun createCenterPanel(): JComponent {
        val splitter = OnePixelSplitter(false, 0.15f)
        splitter.firstComponent = sidePanel
        splitter.secondComponent = this.panel
        return splitter
    }

    override fun getStyle(): DialogStyle {
        return DialogWrapper.DialogStyle.COMPACT
    }

    override fun doOKAction() {
        WriteCommandAction.runWriteCommandAction(project) {
            sections.forEach { if (it.value.changed) it.value.commit() }
        }
        super.doOKAction()
    }

}
