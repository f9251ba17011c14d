package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.xml.util.XmlStringUtil
import java.awt.BorderLayout
import javax.swing.JLabel

/**
 * Панель для Liqubase Changes и Excludes
 */
class LiquibaseChangesAndExcludePanel(project: Project) : LiquibasePanel(project) {

    companion object {
        const val DISPLAY_NAME = "Liquibase Diff Changes"
    }

    private val liquibaseChangePanel = LiquibaseChangesPanel(project)
    private val excludeChangePanel = ExcludeChangePanel(project)
    private val state = LiquibaseChangesConfig.getInstance(project)

    init {
        // The changes panel sits at the top with its title label, and the exclude panel takes the
        // remaining space in the centre.
        layout = BorderLayout(0, 8)

        add(BorderLayoutPanel(0, 4).apply {
            add(JLabel(XmlStringUtil.wrapInHtml(LiquibaseResourceBundle.message("settings.changes.title"))), BorderLayout.NORTH)
            add(liquibaseChangePanel, BorderLayout.CENTER)
        }, BorderLayout.NORTH)
        add(excludeChangePanel, BorderLayout.CENTER)
    }

    /**
     * Both lists are replaced wholesale with fresh mutable copies, so later edits in the panels do
     * not alter the saved configuration until the next save.
     */
    override fun saveToState() {
        state.liquibaseChanges = liquibaseChangePanel.liquibaseWrapperChanges
                .map { it.buildLiquibaseChange() }
                .toMutableList()

        state.excludeChanges = excludeChangePanel.values.toMutableList()
    }

    /**
     * Each panel reads its own data from the configuration when init is called, so nothing is
     * passed from here.
     */
    override fun loadFromState() {
        liquibaseChangePanel.init()
        excludeChangePanel.init()
    }

    /**
     * The page counts as modified if the base panel reports it, the edited changes differ from the
     * stored ones (the wrappers keep what was loaded before an apply), or the exclude panel
     * reports a modification.
     */
    override fun isModified(): Boolean =
            super.isModified() ||
            liquibaseChangePanel.liquibaseWrapperChanges.map { it.buildLiquibaseChange() } != state.liquibaseChanges ||
            excludeChangePanel.isModified()

}
