/*
 * Checks that what plugin.xml declares reaches the plug-in through the host. Extension-point
 * providers load in numbers, and the plugin descriptor carries the host's plugin version. Declared
 * registry keys read true. The Explorer tool window fills with its panel for a project that has a
 * SpringBootApplication annotation.
 */
package example

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.structure.SbbToolWindowPanel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** What plugin.xml declares reaches the plug-in as the IDE hands it on. */
class HostRegistrationTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `providers of points whose implementations share only an interface come as arrays of that interface`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        // More than one provider for each point shows that several implementations load, not only
        // the first one.
        assertTrue(SecurityConfigurationProvider.providers(project).size > 1)
        assertTrue(CloudConfigProvider.providers(project).size > 1)
    }

    @Test
    fun `the plug-in is known with its version, and its declared registry keys have their defaults`() {
        assertEquals(host.plugin.version, HProjectUtils.getPluginDescriptor()?.version)
        // Both keys must read true, the defaults the test name says plugin.xml declares.
        assertTrue(Registry.`is`(PluginToolWindowManager.enablePaletteRegistryKey) && Registry.`is`(PluginToolWindowManager.enableInspectorRegistryKey))
    }

    @Test
    fun `the explorer of a Spring Boot project gets its structure at start`(@TempDir folder: Path) {
        val annotation = folder.resolve("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java")
        Files.createDirectories(annotation.parent)
        Files.writeString(annotation, "package org.springframework.boot.autoconfigure;\n\npublic @interface SpringBootApplication {\n}\n")
        val project = host.openProject(folder)
        // Tool windows are created on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait { host.createToolWindows(project) }
        val explorer = ToolWindowManager.getInstance(project).getToolWindow("Amplicode Explorer")!!
        // Waits up to five seconds, in 100 ms steps, for content that can arrive after the tool
        // windows exist.
        repeat(50) { if (explorer.contentManager.contents.isEmpty()) Thread.sleep(100) }
        assertTrue(explorer.contentManager.contents.any { it.component is SbbToolWindowPanel }, "explorer: ${explorer.contentManager.contents.toList()}")
    }
}
