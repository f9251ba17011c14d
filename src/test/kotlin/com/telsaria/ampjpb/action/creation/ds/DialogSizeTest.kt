package com.telsaria.ampjpb.action.creation.ds

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.find
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.GraphicsEnvironment
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DialogSizeTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the Database Connection dialog opens with its fields showing above the buttons`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val project = host.openProject(folder)
        SwingUtilities.invokeAndWait {
            val dialog = DbConnectionEditorDialog(project).apply { isModal = false; show() }
            val pane = (dialog.window as JDialog).contentPane
            // the center panel asks for a width of 600 and leaves its height (-1) to its layout
            val center = pane.find(StudioMigPanel::class.java).first()
            val ok = pane.find(JButton::class.java).first { it.text == "OK" }
            assertEquals(600, center.width)
            assertTrue(center.height > 4 * ok.height, "center ${center.height} high, buttons ${ok.height}")
            dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }
}
