/*
 * Opens a minimal Maven project and checks the plug-in's project state: open once openProject
 * returns, already closed when projectClosing fires, and closed after the host closes the project.
 */
package example

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.util.Disposer
import com.telsaria.ampintellij.ProjectStateManger
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class StartTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `project is open after the startup activities and not once it closes`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val project = host.openProject(folder)
        val stateManager = ProjectStateManger.getInstance(project)
        assertTrue(stateManager.isProjectOpen())

        var openWhileClosing: Boolean? = null
        // The listener records the state during closing; openWhileClosing stays null if the event
        // never arrives, which also fails the assertEquals below.
        project.messageBus.connect().subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
            override fun projectClosing(project: Project) {
                openWhileClosing = stateManager.isProjectOpen()
            }
        })
        host.closeProject(project)
        assertEquals(false, openWhileClosing)
        assertFalse(stateManager.isProjectOpen())
    }
}
