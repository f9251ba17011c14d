/*
 * Checks the popup of the new Connekt script action. The action is run on the event thread with a
 * data context that supplies only the project. The test finds the single showing JWindow and fires
 * Enter on the popup's empty name field. After flushing the event queue, it checks that the
 * empty-name message label lies fully inside the popup's content pane. Leftover JWindows are
 * disposed on the event thread before the host.
 */
package com.telsaria.amplicode.connekt.explorer

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.find
import example.ExampleHost
import io.amplicode.connekt.intellij.action.CreateConnektScriptPopupPanel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.GraphicsEnvironment
import java.awt.Window
import java.nio.file.Path
import javax.swing.JLabel
import javax.swing.JWindow
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

class CreateConnektScriptSectionActionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        // Popups are closed first, on the event thread, so none remain showing when the next test
        // searches for the single showing JWindow.
        SwingUtilities.invokeAndWait { Window.getWindows().filterIsInstance<JWindow>().forEach { it.dispose() } }
        Disposer.dispose(host)
    }

    @Test
    fun `Enter on an empty name shows its message in the New Connekt Script popup`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "popups show only with a display")
        val project = host.openProject(folder)
        val action = CreateConnektScriptSectionAction()
        // Assigned inside the first invokeAndWait block and read in the later ones, which run only
        // after it completes.
        lateinit var window: JWindow
        SwingUtilities.invokeAndWait {
            // The data context answers the PROJECT key with the opened project and returns null
            // for every other key.
            action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "test",
                DataContext { if (CommonDataKeys.PROJECT.`is`(it)) project else null }))
            window = Window.getWindows().filterIsInstance<JWindow>().single { it.isShowing }
            // postActionEvent notifies the field's action listeners as Enter would, while the
            // field is still empty.
            window.contentPane.find(CreateConnektScriptPopupPanel::class.java).single().textField.postActionEvent()
        }
        // the label is laid out, then the popup fits its grown content
        repeat(3) { SwingUtilities.invokeAndWait {} }
        SwingUtilities.invokeAndWait {
            val message = window.contentPane.find(JLabel::class.java).single { it.text == "Text must not be empty" }
            val bounds = SwingUtilities.convertRectangle(message.parent, message.bounds, window.contentPane)
            // A positive height whose bottom edge does not pass the content pane's height means
            // the message is laid out and not cut off.
            assertTrue(bounds.height > 0 && bounds.y + bounds.height <= window.contentPane.height, "message at $bounds in ${window.size}")
        }
    }
}
