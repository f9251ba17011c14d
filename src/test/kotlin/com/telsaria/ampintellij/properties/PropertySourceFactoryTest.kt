package com.telsaria.ampintellij.properties

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class PropertySourceFactoryTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `application yaml and properties files are read through the registered factories, one source a YAML document`(@TempDir folder: Path) {
        Files.writeString(
            folder.resolve("application.yml"),
            "spring:\n  datasource:\n    url: jdbc:h2:mem:db\n---\nserver:\n  port: 8081\n"
        )
        Files.writeString(folder.resolve("application-dev.properties"), "server.port=9090\n")
        val project = host.openProject(folder)
        val psiManager = PsiManager.getInstance(project)
        fun sources(name: String) = psiManager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
            .let { assertNotNull(PropertySourceFactory.getInstance(project, it)).getPropertySources(it) }

        val yaml = sources("application.yml")
        assertEquals(2, yaml.size)
        assertEquals("jdbc:h2:mem:db", yaml[0].getPropertyValue("spring.datasource.url"))
        assertEquals("8081", yaml[1].getPropertyValue("server.port"))

        val dev = sources("application-dev.properties").single()
        assertEquals("9090", dev.getPropertyValue("server.port"))
        assertEquals("dev", dev.profileName)
    }
}
