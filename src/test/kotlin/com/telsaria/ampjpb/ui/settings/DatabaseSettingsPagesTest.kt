package com.telsaria.ampjpb.ui.settings

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.ui.settings.db.LiquibaseChangesPanel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Path
import javax.swing.JCheckBox
import javax.swing.JTable
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

class DatabaseSettingsPagesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    private fun Component.changesPanel(): LiquibaseChangesPanel? =
        this as? LiquibaseChangesPanel ?: (this as? Container)?.components?.firstNotNullOfOrNull { it.changesPanel() }

    @Test
    fun `the Diff Changes and Reverse Engineering pages are unmodified once reset or applied`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val pages = ExtensionPointName<Any>("com.intellij.projectConfigurable").getExtensions(project)
            .filterIsInstance<SearchableConfigurable>().associateBy { it.id }
        val modified = mutableListOf<Boolean>()
        SwingUtilities.invokeAndWait {
            val reverseEngineering = pages.getValue("com.telsaria.ampjpb.reverseEngineering")
            reverseEngineering.createComponent()
            reverseEngineering.reset()
            modified += reverseEngineering.isModified

            val diffChanges = pages.getValue("com.telsaria.ampjpb.ui.settings.db.DiffChangesConfigurable")
            val changes = diffChanges.createComponent()!!.changesPanel()!!.liquibaseWrapperChanges
            diffChanges.reset()
            modified += diffChanges.isModified
            changes.first().location = LiquibaseChange.Location.SECONDARY_CHANGE_LOG
            modified += diffChanges.isModified
            diffChanges.apply()
            modified += diffChanges.isModified
        }
        assertEquals(listOf(false, false, true, false), modified)
    }

    @Test
    fun `the Liquibase page opened again lists each change set template once, and a failOnError ticked on the last is saved`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val page = ExtensionPointName<Any>("com.intellij.projectConfigurable").getExtensions(project)
            .filterIsInstance<SearchableConfigurable>().first { it.id == "com.telsaria.ampjpb.ui.settings.db.LiquibaseConfigurable" }
        var rows = 0
        SwingUtilities.invokeAndWait {
            val table = (page.createComponent() as Container).find(JTable::class.java).first()
            page.reset()
            page.reset()
            rows = table.rowCount
            table.editCellAt(rows - 1, 1)
            (table.editorComponent as JCheckBox).doClick()
            page.apply()
        }
        val saved = DatabaseMigrationConfig.getInstance(project).state.liquibaseChangesetTemplates.filter { it.failOnError == true }.map { it.name }
        assertEquals(38 to listOf("update"), rows to saved)
    }
}
