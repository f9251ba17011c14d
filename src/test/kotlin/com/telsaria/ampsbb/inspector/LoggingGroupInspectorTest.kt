/*
 * Checks the inspector rows for a logging group. A properties file defining group web with two
 * loggers and a lowercase level is opened as a property source. The logging group service loads
 * the group from that source, and the group is wrapped in an inspector model. Of all registered
 * item loaders, exactly one must accept the model, and the rows it gives are checked by name and
 * value.
 */
package com.telsaria.ampsbb.inspector

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.InspectorItemLoader
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupService
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingLevel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class LoggingGroupInspectorTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the registered Spring loader gives a logging group's inspector rows - name, level and one row a logger`(@TempDir folder: Path) {
        // The level is written in lowercase, debug, and is expected back as LoggingLevel.DEBUG.
        Files.writeString(folder.resolve("application.properties"), "logging.group.web=org.a,org.b\nlogging.level.web=debug\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("application.properties"))!!)!!
        // assertNotNull fails if no property source factory handles this file. single() expects
        // the file to give exactly one source.
        val source = assertNotNull(PropertySourceFactory.getInstance(project, file)).getPropertySources(file).single()
        // single() also checks that the two properties make up exactly one group.
        val model = LoggingGroupInspectorModel(LoggingGroupService.getInstance(project).loadLoggingGroups(source).single())

        // The extension point gives loaders of unknown model types, hence the unchecked cast.
        // single fails if no loader, or more than one, accepts the model.
        @Suppress("UNCHECKED_CAST")
        val loader = InspectorItemLoader.EP_NAME.getExtensions(project)
            .map { it as InspectorItemLoader<InspectorModel> }.single { it.accept(model) }
        val items = loader.getItems(model)

        // Loggers appears twice. Only the fourth row is checked, and its children are the group's
        // members.
        assertEquals(listOf("Name", "Log level", "Loggers", "Loggers"), items.map { it.name })
        assertEquals("web", items[0].value)
        assertEquals(LoggingLevel.DEBUG, items[1].value)
        // The children come in the order they are listed in logging.group.web.
        assertEquals(listOf("org.a", "org.b"), items[3].children.map { it.value })
    }
}
