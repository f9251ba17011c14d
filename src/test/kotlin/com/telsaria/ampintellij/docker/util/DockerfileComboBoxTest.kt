/*
 * Builds a DockerfileComboBox on the event thread and checks that it has a non-zero height and
 * that a selected item shows in its editor's text field.
 */
package com.telsaria.ampintellij.docker.util

import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.Disposer
import com.telsaria.ampintellij.docker.util.ui.DockerfileComboBox
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DockerfileComboBoxTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the Dockerfile combo box of the dockerignore dialog lays out with its own editor`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        SwingUtilities.invokeAndWait {
            val combo = DockerfileComboBox(project, project.guessProjectDir()!!, true, null)
            assertTrue(combo.preferredSize.height > 0)
            // The path does not need to exist, because only the editor's text is checked.
            combo.selectedItem = "docker/Dockerfile"
            assertEquals("docker/Dockerfile", (combo.editor.editorComponent as javax.swing.JTextField).text)
        }
    }
}
