/*
 * Checks that SpringConfigurationPropertiesSearch reads Spring configuration metadata JSON only
 * under META-INF and merges repeated keys. The metadata file lists app.cache.ttl twice, the second
 * time with only a description. A second metadata file placed outside META-INF must contribute
 * nothing.
 */
package com.telsaria.ampsbb.properties

import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampsbb.properties.configuration.SpringConfigurationPropertiesSearch
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class ConfigurationMetadataTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `keys of a metadata file under META-INF are found once, a repeated key adding what the first lacked`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val metaInf = Files.createDirectories(folder.resolve("src/main/resources/META-INF"))
        Files.writeString(
            metaInf.resolve("additional-spring-configuration-metadata.json"),
            """{"properties":[{"name":"app.cache.ttl","type":"java.time.Duration"},{"name":"app.cache.size","type":"java.lang.Integer"},
               {"name":"app.cache.ttl","description":"How long entries live."}]}"""
        )
        Files.writeString(folder.resolve("src/main/resources/spring-configuration-metadata.json"), """{"properties":[{"name":"not.meta.inf"}]}""")
        val project = host.openProject(folder)

        val properties = SpringConfigurationPropertiesSearch.getInstance(project)
            .getAllProperties(GlobalSearchScope.allScope(project))
        // The exact list checks both count and order: ttl appears once and stays first, so the
        // repeat is merged into the first entry instead of being added. "not.meta.inf" is absent.
        assertEquals(listOf("app.cache.ttl", "app.cache.size"), properties.map { it.name })
        val ttl = properties.first()
        // The type comes from the first entry and the description from the repeat, so both fields
        // must survive the merge.
        assertEquals("java.time.Duration", ttl.type)
        assertEquals("How long entries live.", ttl.description)
    }
}
