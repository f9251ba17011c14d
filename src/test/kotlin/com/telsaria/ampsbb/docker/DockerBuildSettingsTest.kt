/*
 * Runs the Docker Configuration action on a bare Maven project. A hook on the next dialog reads
 * the four registry fields, found through their labels. Each field must be empty and at least ten
 * 'm' characters wide in its own font.
 */
package com.telsaria.ampsbb.docker

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.GraphicsEnvironment
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DockerBuildSettingsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `Docker Configuration shows its empty registry fields wide enough to type in`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        val project = host.openProject(folder)
        val names = listOf("Registry URL:", "Username:", "Email:", "Password:")
        var fields = emptyList<Triple<String, Int, Int>>()
        // The hook fills fields when the dialog appears; if it never runs, fields stays empty and
        // the first assertion fails.
        val done = onNextDialog { dialog ->
            val labels = dialog.contentPane.find(JLabel::class.java)
            fields = names.map { name ->
                val field = labels.single { it.text == name }.labelFor as JTextField
                // The field's text, its width in pixels, and the width of 'm' in the field's font.
                Triple(field.text, field.width, field.getFontMetrics(field.font).charWidth('m'))
            }
        }
        SwingUtilities.invokeAndWait { host.runAction(project, "com.telsaria.ampsbb.docker.buildpacks.actions.DockerConfigAction") }
        // Waits up to 10 s for the hook to run.
        done.await(10, TimeUnit.SECONDS)
        assertEquals(List(4) { "" }, fields.map { it.first })
        // For example, if 'm' is 8 px wide, a field needs at least 80 px; the message lists the
        // widths found.
        assertTrue(fields.all { it.second >= 10 * it.third }, "fields $names are ${fields.map { it.second }} px wide")
    }
}
