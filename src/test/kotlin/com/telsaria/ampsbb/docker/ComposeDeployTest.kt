/*
 * Opens a compose file and runs the Deploy action by its id, in an EditorToolbar event whose data
 * context holds only the project. It then checks that exactly one run started and that the
 * selected run configuration deploys that file's services. The action's update runs before the
 * action is performed, and the run is awaited by polling a list filled from the execution topic.
 */
package com.telsaria.ampsbb.docker

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ExecutionListener
import com.intellij.execution.ExecutionManager
import com.intellij.execution.RunManager
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.impl.DataManagerImpl
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

/** Deploy in a compose file's editor toolbar runs the configuration made from that file. */
class ComposeDeployTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `deploy makes, selects and runs a compose configuration of the file's services`(@TempDir folder: Path) {
        // image names docker refuses (upper case), so no container starts where docker is installed
        folder.write("docker-compose.yml", "services:\n  web:\n    image: Web:Bad\n  worker:\n    image: Worker:Bad\n")
        val project = host.openProject(folder)
        val started = mutableListOf<String>()
        project.messageBus.connect(host).subscribe(ExecutionManager.EXECUTION_TOPIC, object : ExecutionListener {
            // Records the executor id as well as the profile name, so the expected entry also pins
            // which executor ran.
            override fun processStartScheduled(executorId: String, env: ExecutionEnvironment) { started += "$executorId ${env.runProfile.name}" }
        })
        val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("docker-compose.yml"))!!
        SwingUtilities.invokeAndWait {
            // Since the context holds only the project, the compose file must come from this open
            // editor.
            FileEditorManager.getInstance(project).openFile(file, true)
            val action = ActionManager.getInstance().getAction("com.telsaria.ampsbb.docker.intellij.actions.compose.DockerComposeDeployAction")!!
            // withRules lets the platform's data rules derive further data from the project given
            // here.
            val context = DataManagerImpl.withRules(DataContext { if (CommonDataKeys.PROJECT.`is`(it)) project else null })
            val event = AnActionEvent.createFromAnAction(action, null, "EditorToolbar", context)
            // The update runs first, as it would in a real toolbar, and decides whether the action
            // is enabled; the true flag marks it as the update made right before performing.
            ActionUtil.performDumbAwareUpdate(action, event, true)
            ActionUtil.performActionDumbAwareWithCallbacks(action, event)
        }
        val runManager = RunManager.getInstance(project)
        // The same bounded wait as elsewhere: up to 100 rounds of an EDT flush and a 100 ms sleep.
        repeat(100) { if (started.isEmpty()) { SwingUtilities.invokeAndWait {}; Thread.sleep(100) } }

        val configuration = runManager.selectedConfiguration?.configuration as? DeployToServerRunConfiguration<*, *>
        val deployment = configuration?.deploymentConfiguration as? DockerDeploymentConfiguration
        // One start, by the Run executor, of the configuration named after the file.
        assertEquals(listOf("Run docker-compose.yml"), started)
        // The source path is the file name, and the services keep their file order.
        assertEquals("docker-compose.yml" to listOf("web", "worker"), deployment?.sourceFilePath to deployment?.services?.toList())
    }
}
