/*
 * Drives ConfigureActuatorsDialog end to end in a project that ExampleHost opens from a temporary
 * Maven layout. The dialog is shown on the event thread and found among the open windows. The test
 * edits and confirms it through its Swing components, then reads application.properties and
 * pom.xml back from disk. The host is disposed after each test, so every test opens its project
 * anew.
 */
package com.telsaria.actuator.navigator

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JTable
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

class ConfigureActuatorsDialogTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    /**
     * Depth-first search of a component tree that collects every descendant which is an instance
     * of type; the container itself is not included.
     */
    private fun <T> all(c: Container, type: Class<T>): List<T> =
        c.components.flatMap { listOfNotNull(type.takeIf { t -> t.isInstance(it) }?.cast(it)) + ((it as? Container)?.let { k -> all(k, type) } ?: emptyList()) }

    @Test
    fun `OK with endpoints ticked exposes them in application properties and adds the actuator starter`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), """
            <project>
                <modelVersion>4.0.0</modelVersion>
                <groupId>com.example</groupId><artifactId>shop</artifactId><version>1.0</version>
                <dependencies>
                </dependencies>
            </project>
            """.trimIndent())
        Files.createDirectories(folder.resolve("src/main/java"))
        val properties = Files.createDirectories(folder.resolve("src/main/resources")).resolve("application.properties")
        // env starts excluded, so ticking Environment must move it from the exclude list to the
        // include list.
        Files.writeString(properties, "server.port=8081\nmanagement.endpoints.web.exposure.exclude=env,beans\n")
        val module = ModuleManager.getInstance(host.openProject(folder)).modules.single()

        // the action's work behind its licence check: the dialog of the module
        SwingUtilities.invokeLater { ConfigureActuatorsDialog(module).show() }
        var dialog: JDialog? = null
        // Polls up to 100 times, 100 ms apart (about 10 s), for a showing JDialog. If none
        // appears, dialog!! below fails the test.
        repeat(100) { if (dialog == null) { Thread.sleep(100); dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing } } }
        SwingUtilities.invokeAndWait {
            val table = all(dialog!!.contentPane, JTable::class.java).single()
            (0 until table.rowCount).filter { table.getValueAt(it, 0) in setOf("Info", "Environment") }.forEach { table.setValueAt(true, it, 1) }
            all(dialog!!.contentPane, JButton::class.java).single { it.text == "OK" }.doClick()
        }
        // An empty invokeAndWait returns only after the events queued by the OK click have run on
        // the event thread.
        SwingUtilities.invokeAndWait {}

        val text = Files.readString(properties)
        // health is expected in the include list even though it was not ticked, and the list must
        // read exactly env,health,info.
        assertTrue(Regex("""management\.endpoints\.web\.exposure\.include\s*=\s*env,health,info""") in text, text)
        assertTrue(Regex("""management\.endpoints\.web\.exposure\.exclude\s*=\s*beans""") in text, text)
        val pom = folder.resolve("pom.xml")
        // The starter may reach pom.xml later than the properties change, so the pom is polled for
        // about 10 s before the final assertion.
        repeat(100) { if ("spring-boot-starter-actuator" !in Files.readString(pom)) Thread.sleep(100) }
        assertTrue("<artifactId>spring-boot-starter-actuator</artifactId>" in Files.readString(pom), Files.readString(pom))
    }

    @Test
    fun `OK keeps the other settings of the endpoints in application properties`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>shop</artifactId><version>1.0</version></project>")
        Files.createDirectories(folder.resolve("src/main/java"))
        val properties = Files.createDirectories(folder.resolve("src/main/resources")).resolve("application.properties")
        // These per-endpoint options under management.endpoint are not touched in the dialog, and
        // confirming it unchanged must leave both lines as written.
        Files.writeString(properties, "management.endpoint.health.show-details=always\nmanagement.endpoint.health.probes.enabled=true\n")
        val module = ModuleManager.getInstance(host.openProject(folder)).modules.single()

        SwingUtilities.invokeLater { ConfigureActuatorsDialog(module).show() }
        var dialog: JDialog? = null
        repeat(100) { if (dialog == null) { Thread.sleep(100); dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing } } }
        SwingUtilities.invokeAndWait { all(dialog!!.contentPane, JButton::class.java).single { it.text == "OK" }.doClick() }
        SwingUtilities.invokeAndWait {}

        val text = Files.readString(properties)
        assertTrue("management.endpoint.health.show-details=always" in text && "management.endpoint.health.probes.enabled=true" in text, text)
    }
}
