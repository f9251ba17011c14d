/*
 * Opens a compose file and then a text file, so the text file's tab is selected, and performs
 * Deploy with a data context taken from the compose editor's component. The expected single run of
 * docker-compose.yml shows that the action follows that context rather than the selected tab.
 */
package com.telsaria.ampsbb.docker

import com.intellij.execution.ExecutionListener
import com.intellij.execution.ExecutionManager
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

/** Deploy from a toolbar over a compose file's editor runs that file, whichever tab is selected. */
class ComposeEditorContextTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `deploy with the compose editor's component as context runs that file while another file is selected`(@TempDir folder: Path) {
        // image names docker refuses (upper case), so no container starts where docker is installed
        folder.write("docker-compose.yml", "services:\n  web:\n    image: Web:Bad\n")
        // A second file, to be selected over the compose file.
        folder.write("notes.txt", "notes")
        val project = host.openProject(folder)
        val started = mutableListOf<String>()
        project.messageBus.connect(host).subscribe(ExecutionManager.EXECUTION_TOPIC, object : ExecutionListener {
            // Records the executor id and run profile name of each scheduled start.
            override fun processStartScheduled(executorId: String, env: ExecutionEnvironment) { started += "$executorId ${env.runProfile.name}" }
        })
        SwingUtilities.invokeAndWait {
            val editors = FileEditorManager.getInstance(project)
            editors.openFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("docker-compose.yml"))!!, true)
            // Captured while the compose file is still the selected tab.
            val compose = editors.selectedTextEditor!!
            // Opening this file with focus makes it the selected file.
            editors.openFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("notes.txt"))!!, true)
            val action = ActionManager.getInstance().getAction("com.telsaria.ampsbb.docker.intellij.actions.compose.DockerComposeDeployAction")!!
            // The context is built from the compose editor's component, so data lookups start
            // there.
            val event = AnActionEvent.createFromAnAction(action, null, "EditorToolbar", DataManager.getInstance().getDataContext(compose.component))
            ActionUtil.performDumbAwareUpdate(action, event, true)
            ActionUtil.performActionDumbAwareWithCallbacks(action, event)
        }
        // Up to 100 rounds of an EDT flush and a 100 ms sleep, with no more waiting once a start
        // is recorded.
        repeat(100) { if (started.isEmpty()) { SwingUtilities.invokeAndWait {}; Thread.sleep(100) } }

        // Only the compose file ran, by the Run executor; notes.txt produced no start.
        assertEquals(listOf("Run docker-compose.yml"), started)
    }
}
