/*
 * Drives the JPA settings action the way a user would. A Swing Timer waits for the settings dialog
 * and records the page names in its tree. It then selects the Database Versioning page, flips one
 * checkbox and presses the default button. The action runs on the event thread. The result is
 * checked against the DatabaseMigrationConfig state captured before the run: the expected pages
 * must be listed, and the flag must have changed.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.action

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.ui.settings.EntityDeclarationConfigurable
import com.telsaria.ampjpb.ui.settings.db.DatabaseVersioningConfigurable
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.awt.Window
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlin.test.assertTrue

class ShowJpaSettingsActionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    /**
     * Depth-first list of a component and everything nested in it. A non-container adds only
     * itself, so a leaf yields a one-element list.
     */
    private fun Component.all(): List<Component> = listOf(this) + ((this as? Container)?.components?.flatMap { it.all() } ?: emptyList())

    @Test
    fun `the JPA settings action opens the JPA group's pages and OK applies a changed one`(@TempDir folder: Path) {
        // Modal dialogs need a display, so headless runs skip the test instead of failing it.
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val project = host.openProject(folder)
        // The state object is kept so its flag can be read again after OK. The original value is
        // stored on the next line for the comparison.
        val state = DatabaseMigrationConfig.getInstance(project).state
        val indexForFk = state.isCreateIndexForFk
        val pages = mutableListOf<String>()
        // the user picks the Database Versioning page, ticks its index option and presses OK
        val user = Timer(200) {
            val dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing } ?: return@Timer
            (it.source as Timer).stop()
            val tree = dialog.all().filterIsInstance<JTree>().first()
            // Collects the label of every currently visible tree row, in row order. These labels
            // serve both for the assertion and for finding the row index.
            for (row in 0 until tree.rowCount) pages += tree.getPathForRow(row).lastPathComponent.toString()
            tree.setSelectionRow(pages.indexOf(DatabaseVersioningConfigurable.DISPLAY_NAME))
            dialog.all().filterIsInstance<AbstractButton>().first { it.text == "Create an index for one-to-one foreign keys" && it.isShowing }.doClick()
            dialog.rootPane.defaultButton.doClick()
        }.apply { start() }
        // invokeAndWait blocks until the action returns. A modal dialog keeps pumping events while
        // open, which lets the timer act inside it.
        SwingUtilities.invokeAndWait { host.runAction(project, ShowJpaSettingsAction::class.java.name) }
        // Stops the timer even when no dialog ever appeared, so it does not keep firing into later
        // tests.
        user.stop()
        assertTrue(EntityDeclarationConfigurable.DISPLAY_NAME in pages && DatabaseVersioningConfigurable.DISPLAY_NAME in pages, "pages: $pages")
        // OK must apply the page: the flag ends up opposite to its value before the dialog opened.
        assertTrue(state.isCreateIndexForFk != indexForFk, "the changed page is applied")
    }
}
