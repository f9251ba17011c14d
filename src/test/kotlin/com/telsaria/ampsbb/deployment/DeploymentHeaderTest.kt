/*
 * Opens a Maven project that depends on a stub Spring Boot jar in a private local repository,
 * opens its compose file in an editor, and clicks Deploy on the header strip above it. Between
 * opening and clicking, the file is rewritten on disk. So the test also checks that the PSI file
 * keeps its identity and reads the new text, and that the deployment picks up the added service.
 * Run starts are recorded from the execution topic and polled for after the EDT block returns; the
 * selected run configuration is then inspected.
 */
package com.telsaria.ampsbb.deployment

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ExecutionListener
import com.intellij.execution.ExecutionManager
import com.intellij.execution.RunManager
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import com.telsaria.ampjpb.enp.JpbEditorHeaderComponent
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.docker.intellij.actions.compose.DockerComposeDeployAction
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import java.awt.Component
import java.awt.Container
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertSame

/** Opening a compose file shows the deployment header above its editor; its Deploy runs the file, also after the file changed on disk. */
class DeploymentHeaderTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        // The host is disposed first; then the property set by the test is cleared so the
        // temporary repository does not reach later tests.
        Disposer.dispose(host)
        System.clearProperty("maven.repo.local")
    }

    @Test
    fun `Deploy on the compose file's header strip runs the file`(@TempDir folder: Path, @TempDir repository: Path) {
        // a Spring Boot project (the strips show there): a local repository with the jar that holds @SpringBootApplication
        System.setProperty("maven.repo.local", repository.toString())
        // The slash-separated internal name of the annotation, used both as the class name and as
        // the jar entry path.
        val annotation = "org/springframework/boot/autoconfigure/SpringBootApplication"
        // The pom lets the dependency resolve from the local repository; write returns the pom's
        // path, and the jar is placed beside it.
        val boot = repository.write("org/springframework/boot/spring-boot-autoconfigure/3.3.5/spring-boot-autoconfigure-3.3.5.pom",
            "<project><modelVersion>4.0.0</modelVersion><groupId>org.springframework.boot</groupId><artifactId>spring-boot-autoconfigure</artifactId><version>3.3.5</version></project>")
        JarOutputStream(Files.newOutputStream(boot.resolveSibling("spring-boot-autoconfigure-3.3.5.jar"))).use { jar ->
            val writer = ClassWriter(0)
            // A public abstract interface with the annotation flag, extending Annotation, is how a
            // class file describes an annotation type; no members are needed.
            writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC or Opcodes.ACC_ANNOTATION or Opcodes.ACC_INTERFACE or Opcodes.ACC_ABSTRACT,
                annotation, null, "java/lang/Object", arrayOf("java/lang/annotation/Annotation"))
            jar.putNextEntry(JarEntry("$annotation.class"))
            jar.write(writer.toByteArray())
        }
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>shop</artifactId><version>1</version>" +
            "<dependencies><dependency><groupId>org.springframework.boot</groupId><artifactId>spring-boot-autoconfigure</artifactId><version>3.3.5</version></dependency></dependencies></project>")
        // image names docker refuses (upper case), so no container starts where docker is installed
        folder.write("docker-compose.yml", "services:\n  web:\n    image: Web:Bad\n  worker:\n    image: Worker:Bad\n")
        val project = host.openProject(folder)
        // Filled by the listener and read by the polling loop below.
        val started = mutableListOf<String>()
        project.messageBus.connect(host).subscribe(ExecutionManager.EXECUTION_TOPIC, object : ExecutionListener {
            // Records the run profile's name when a start is scheduled.
            override fun processStartScheduled(executorId: String, env: ExecutionEnvironment) { started += env.runProfile.name }
        })
        // Refreshed because the files were written to disk directly, not through the VFS.
        val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("docker-compose.yml"))!!
        SwingUtilities.invokeAndWait {
            val manager = FileEditorManager.getInstance(project) as FileEditorManagerImpl
            // Opening the file with focus builds its editor and the header strip over it.
            manager.openFile(file, true)
            // another program changes the open file: the strip keeps its file, which reads the new text
            val psi = PsiManager.getInstance(project).findFile(file)!!
            // Adds a cache service to the two services already there.
            val changed = "services:\n  web:\n    image: Web:Bad\n  worker:\n    image: Worker:Bad\n  cache:\n    image: Cache:Bad\n"
            Files.writeString(folder.resolve("docker-compose.yml"), changed)
            assertSame(psi, PsiManager.getInstance(project).findFile(file))
            assertEquals(true to changed, psi.isValid to psi.text)
            // Forcing the toolbars to update now fills in their buttons, so the Deploy button
            // exists before the search below.
            components(manager.component).filterIsInstance<ActionToolbarImpl>().forEach { it.updateActionsImmediately() }
            // Exactly one header strip must exist among the editor manager's components.
            val header = components(manager.component).filterIsInstance<JpbEditorHeaderComponent>().single()
            val deploy = components(header).filterIsInstance<ActionButton>().single { it.action is DockerComposeDeployAction }
            // Gives the button a size so that the press and release at (5, 5) fall inside it even
            // before layout.
            deploy.setSize(20, 20)
            for (id in listOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
                deploy.dispatchEvent(MouseEvent(deploy, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1))
            }
        }
        // Waits up to 100 rounds, each flushing the EDT queue and sleeping 100 ms, for about 10 s
        // in all; once a start is recorded, the remaining rounds do nothing.
        repeat(100) { if (started.isEmpty()) { SwingUtilities.invokeAndWait {}; Thread.sleep(100) } }
        // Exactly one start, of the configuration named after the file.
        assertEquals(listOf("docker-compose.yml"), started)
        val deployment = (RunManager.getInstance(project).selectedConfiguration?.configuration as? DeployToServerRunConfiguration<*, *>)?.deploymentConfiguration
        // cache must be present, so the deployment was made from the changed text, with the
        // services in file order.
        assertEquals(listOf("web", "worker", "cache"), (deployment as? DockerDeploymentConfiguration)?.services?.toList())
    }

    /**
     * Collects components depth-first, each before its children, including the given one.
     */
    private fun components(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap(::components) ?: emptyList())
}
