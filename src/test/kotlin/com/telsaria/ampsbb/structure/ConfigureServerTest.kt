/*
 * Opens an empty folder as a project and builds the server settings page for its module. It then
 * checks that Tomcat is the selected server type.
 */
package com.telsaria.ampsbb.structure

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.telsaria.ampsbb.settings.server.ServerSettingsManager
import com.telsaria.ampsbb.settings.server.ServerType
import com.telsaria.ampsbb.settings.server.serverSettingsConfigurable
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class ConfigureServerTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the server settings page opens with the servlet container of its property source`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        // The empty folder still opens with exactly one module, or single fails.
        val module = ModuleManager.getInstance(project).modules.single()

        val configurable = ServerSettingsManager.getInstance(project).serverSettingsConfigurable(module)
        // The page's component is created before the selection is read, as it would be when the
        // page is shown.
        configurable.createComponent()
        assertEquals(ServerType.Tomcat, configurable.getResultModel().serverSelection.selected)
    }
}
