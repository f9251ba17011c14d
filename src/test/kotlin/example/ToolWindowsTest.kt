/*
 * Opens a project with a bare pom.xml and creates its tool windows on the event thread. It then
 * checks by id that the plug-in's main tool window and DB Connections exist, and that the main one
 * holds a JpaDesignerPanel.
 */
package example

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.JpaDesignerPanel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ToolWindowsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the Amplicode tool window gets its structure and designer, and DB Connections is there`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val project = host.openProject(folder)
        var ids = emptyList<String>()
        // createToolWindows returns the ids it created; since it runs on the event thread, the
        // result is copied out through ids.
        SwingUtilities.invokeAndWait { ids = host.createToolWindows(project) }

        assertTrue("Amplicode" in ids && "DB Connections" in ids, "created: $ids")
        val amplicode = ToolWindowManager.getInstance(project).getToolWindow("Amplicode")!!
        assertTrue(amplicode.contentManager.contents.any { it.component is JpaDesignerPanel }, "no designer in the Amplicode tool window")
        assertNotNull(ToolWindowManager.getInstance(project).getToolWindow("DB Connections"))
    }
}
