package com.telsaria.ampintellij.docker.compose

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionService
import com.telsaria.ampintellij.docker.container.impl.datastore.OracleDockerImageSupport
import com.telsaria.ampintellij.docker.util.Utils
import com.telsaria.ampintellij.docker.util.ui.DockerImageComboBox
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.ok
import example.ExampleHost
import org.jetbrains.yaml.psi.YAMLFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.jar.JarOutputStream
import javax.swing.JDialog
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlin.test.assertContains
import kotlin.test.assertEquals

/** A library of the project suggests its service for a compose file that has none, and the suggestions are shown at startup. */
class ComposeSuggestionsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        Disposer.dispose(host)
        System.clearProperty("maven.repo.local")
    }

    /** A project whose only library is spring-kafka, with [compose] as its compose.yaml. */
    private fun openKafkaProject(repository: Path, folder: Path, compose: String): ProjectImpl {
        System.setProperty("maven.repo.local", repository.toString())
        val dir = Files.createDirectories(repository.resolve("org/springframework/kafka/spring-kafka/3.2.0"))
        Files.writeString(dir.resolve("spring-kafka-3.2.0.pom"), "<project><modelVersion>4.0.0</modelVersion><groupId>org.springframework.kafka</groupId>" +
            "<artifactId>spring-kafka</artifactId><version>3.2.0</version></project>")
        JarOutputStream(Files.newOutputStream(dir.resolve("spring-kafka-3.2.0.jar"))).close()
        Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>shop</artifactId>" +
            "<version>1</version><dependencies><dependency><groupId>org.springframework.kafka</groupId><artifactId>spring-kafka</artifactId>" +
            "<version>3.2.0</version></dependency></dependencies></project>")
        Files.writeString(folder.resolve("compose.yaml"), compose)
        return host.openProject(folder)
    }

    /** The notifications of the compose suggestions group shown from now on. */
    private fun suggestionNotifications(): List<Notification> {
        val shown = CopyOnWriteArrayList<Notification>()
        ApplicationManager.getApplication().messageBus.connect(host).subscribe(Notifications.TOPIC, object : Notifications {
            override fun notify(notification: Notification) {
                if (notification.groupId == "Amplicode Docker Suggestions") shown += notification
            }
        })
        return shown
    }

    @Test
    fun `a Kafka client library suggests a Kafka service`(@TempDir repository: Path, @TempDir folder: Path) {
        val project = openKafkaProject(repository, folder, "services:\n  redis:\n    image: redis:7.2\n")

        val suggested = runReadAction {
            val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("compose.yaml"))!!
            ComposeSuggestionService.getInstance(project).suggestForFile(PsiManager.getInstance(project).findFile(file) as YAMLFile)
        }
        assertEquals(listOf("kafka"), suggested.map { it.imageSupport.key })
    }

    @Test
    fun `at startup a notification shows the suggestions and its action adds the services`(@TempDir repository: Path, @TempDir folder: Path) {
        val shown = suggestionNotifications()
        val project = openKafkaProject(repository, folder, "services:\n  redis:\n    image: redis:7.2\n")
        val deadline = System.currentTimeMillis() + 20_000
        while (shown.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        val notification = shown.single()
        assertEquals("The project uses org.springframework.kafka:spring-kafka: add Apache Kafka as a service", notification.content)

        // the user clicks Apply All Suggestions and presses OK once the image list has loaded
        val timer = Timer(200, null)
        var ticks = 0
        timer.addActionListener {
            val dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing } ?: return@addActionListener
            if (ticks++ < 100 && dialog.contentPane.find(DockerImageComboBox::class.java).any { it.loadingProp.get() }) return@addActionListener
            timer.stop()
            dialog.ok()
            if (dialog.isShowing) dialog.dispose()
        }
        timer.start()
        val action = notification.actions.single()
        SwingUtilities.invokeAndWait {
            action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "Notification",
                DataContext { if (CommonDataKeys.PROJECT.`is`(it)) project else if (Notification.KEY.`is`(it)) notification else null }))
        }
        timer.stop()
        assertContains(Files.readString(folder.resolve("compose.yaml")), "\n  kafka:\n    image: confluentinc/cp-kafka:")
    }

    @Test
    fun `a compose file with nothing to suggest shows no notification`(@TempDir repository: Path, @TempDir folder: Path) {
        val shown = suggestionNotifications()
        val project = openKafkaProject(repository, folder, "services:\n  kafka:\n    image: confluentinc/cp-kafka:7.6.1\n")
        ComposeSuggestionService.getInstance(project).suggestForProject()
        assertEquals(emptyList(), shown)
    }

    @Test
    fun `an Oracle service's database is reached as the system user`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("compose.yaml"), "services:\n  oracle:\n    image: container-registry.oracle.com/database/free:23.5.0.0\n" +
            "    environment:\n      ORACLE_SID: FREE\n      ORACLE_PDB: FREEPDB1\n      ORACLE_PWD: secret\n")
        val project = host.openProject(folder)
        val model = runReadAction {
            val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("compose.yaml"))!!) as YAMLFile
            Utils.parseDatabaseService(file.asComposeFile(), "oracle", OracleDockerImageSupport())!!
        }
        assertEquals(listOf("SYSTEM", "secret", "FREEPDB1"), listOf(model.user, model.password, model.dbName))
    }
}
