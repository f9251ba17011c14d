package com.telsaria.ampsbb.cloud

import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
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

class GitCloudConfigReaderTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a config server's git repository over SSH is read from application yml, enabled by its active profile`(@TempDir folder: Path) {
        Files.writeString(
            folder.resolve("application.yml"),
            """
            spring:
              profiles:
                active: Native, GIT
              cloud:
                config:
                  server:
                    git:
                      uri: git@example.org:team/config.git
                      username: ignored
                      host-key-algorithm: ssh-ed25519
                      strict-host-key-checking: false
                      proxy:
                        https:
                          host: proxy.example.org
            """.trimIndent() + "\n"
        )
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("application.yml"))!!)!!
        val source = assertNotNull(PropertySourceFactory.getInstance(project, file)).getPropertySources(file).single()

        val model = assertNotNull(project.service<GitCloudConfigReader>().readModel(CloudConfigContext(ModuleManager.getInstance(project).modules.single(), source)))
        assertTrue(model.isEnabled)
        assertEquals("git@example.org:team/config.git", model.repositoryUrl)
        assertFalse(model.requiredAuthentication)
        assertEquals("", model.loginPasswordAuthentication.username)
        assertEquals(HostKeyAlgorithm.SSH_ED25519, model.sshAuthentication.hostKeyAlgorithm)
        assertFalse(model.sshAuthentication.strictHostKeyChecking)
        assertTrue(model.proxySettings.useProxy && model.proxySettings.isHttps)
        assertEquals("proxy.example.org", model.proxySettings.host)
    }
}
