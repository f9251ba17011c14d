/*
 * Checks that the config server manager turns backends on and off by editing
 * spring.profiles.active in the property file, and that it reads the enabled list back from the
 * file. The file starts with mixed case and a space after the comma. The expected text shows that
 * the profiles come out lower case, joined by a bare comma, with the newly enabled one last.
 */
package com.telsaria.ampsbb.cloud

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigServerManager
import com.telsaria.ampsbb.cloud.server.providers.git.GitCloudConfigReader
import com.telsaria.ampsbb.cloud.server.providers.git.HostKeyAlgorithm
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class CloudConfigServerTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `turning config server backends on and off rewrites the active profiles of the file`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("application.properties"), "spring.profiles.active=Native, GIT\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("application.properties"))!!)!!
        val source = assertNotNull(PropertySourceFactory.getInstance(project, file)).getPropertySources(file).single()
        val context = CloudConfigContext(ModuleManager.getInstance(project).modules.single(), source)

        val manager = CloudConfigServerManager.getInstance(project)
        // Both changes edit the PSI file, so they run inside one write command.
        WriteCommandAction.runWriteCommandAction(project) {
            manager.setEnabledConfiguration(context, "vault", true)
            // native matches Native in the file despite the difference in case, since Native is
            // gone from the result.
            manager.setEnabledConfiguration(context, "native", false)
        }
        // Worked through: Native, GIT, plus vault and minus native, leaves git and vault, in that
        // order.
        assertEquals(listOf("git", "vault"), manager.getEnabledConfigurations(context))
        // trim drops any trailing line break before the text is compared.
        assertEquals("spring.profiles.active=git,vault", file.text.trim())
    }
}
