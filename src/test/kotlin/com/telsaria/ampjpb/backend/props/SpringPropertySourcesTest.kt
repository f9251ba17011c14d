package com.telsaria.ampjpb.backend.props

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Disposer
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class SpringPropertySourcesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `application properties files are the project's property sources, other properties files are not`(@TempDir folder: Path) {
        val resources = Files.createDirectories(folder.resolve("src/main/resources"))
        Files.writeString(resources.resolve("application.properties"), "server.port=8181\n")
        Files.writeString(resources.resolve("application-dev.properties"), "server.port=8282\n")
        Files.writeString(resources.resolve("other.properties"), "server.port=1\n")
        val project = host.openProject(folder)

        val sources = runReadAction { SpringPropertiesConfiguration.getInstance(project).loadAllPropertySources() }
        assertEquals(mapOf(null to "8181", "dev" to "8282"), sources.associate { it.profileName to it.getPropertyValue("server.port") })
    }
}
