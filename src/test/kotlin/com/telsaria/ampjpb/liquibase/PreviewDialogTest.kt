/*
 * Checks that a preview dialog opened right after another dialog has closed is shown over the main
 * window, not owned by the dialog that was just closed. A Swing timer plays the user: it presses
 * OK in the first dialog and closes the second. The test needs a real display and is skipped when
 * headless.
 */
package com.telsaria.ampjpb.liquibase

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.liquibase.action.SqlPreviewDialog
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.GraphicsEnvironment
import java.awt.Window
import java.awt.event.WindowEvent
import java.nio.file.Path
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlin.test.assertEquals
import kotlin.test.assertNotSame

class PreviewDialogTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a preview opened as the dialog before it closes shows over the main window`(@TempDir folder: Path) {
        // Without a display, Swing cannot show dialogs, so the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val project = host.openProject(folder)
        val shown = mutableListOf<JDialog>()
        var ticks = 0
        // the user presses OK in the first dialog and closes the second, each once it has the focus
        val user = Timer(200) {
            ticks++
            Window.getWindows().filterIsInstance<JDialog>().filter { it.isShowing && it !in shown && (it.isActive || ticks % 20 == 0) }.forEach {
                shown += it
                // The first dialog found is confirmed through its default button. Every later one
                // is sent `WINDOW_CLOSING`, so `show()` returns.
                if (shown.size == 1) it.rootPane.defaultButton.doClick() else it.dispatchEvent(WindowEvent(it, WindowEvent.WINDOW_CLOSING))
            }
        }.apply { start() }
        var frame: JFrame? = null
        SwingUtilities.invokeAndWait { frame = JFrame("IDE").apply { setSize(300, 200); isVisible = true } }
        // Waits up to 30 × 100 ms = 3 s for the frame to become active, so it is the window the
        // first preview opens over.
        repeat(30) { if (!frame!!.isActive) Thread.sleep(100) }
        SwingUtilities.invokeAndWait {
            // `showAndGet` blocks until OK is pressed, so the second dialog opens only after the
            // first has closed.
            SqlPreviewDialog("create table owner (id bigint);", project).showAndGet()
            SqlPreviewDialog("alter table owner add name varchar(9);", project).show()
        }
        user.stop()
        SwingUtilities.invokeAndWait { frame!!.dispose() }
        assertEquals(2, shown.size)
        // Two dialogs must have been seen. The second's owner must not be the first, already
        // closed dialog.
        assertNotSame<Window?>(shown[0], shown[1].owner, "the closed dialog owns the preview")
    }
}
