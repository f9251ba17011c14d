/*
 * Checks that a .env file at the project root is exposed through the registered property
 * resolvers, with surrounding quotes removed from values and keys listed in file order.
 */
package com.telsaria.ampsbb.properties

import com.intellij.openapi.util.Disposer
import com.telsaria.ampsbb.properties.resolver.PropertyResolverEp
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class DotEnvPropertyResolverTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a key of a dot-env file is found through the property resolvers, quotes dropped`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        Files.writeString(folder.resolve(".env"), "DB_NAME=\"shop\"\nDB_USER=app\n")
        val project = host.openProject(folder)

        val resolvers = PropertyResolverEp.resolvers(project)
        // The results are flattened across all resolvers, so any one of them may supply DB_NAME.
        // The quoted "shop" must come back without its quotes.
        assertEquals(listOf("shop"), resolvers.flatMap { it.findProperties(null, "DB_NAME") }.map { it.value })
        // Passing null as the first argument asks for the properties across the project; both keys
        // are expected in the order the file lists them.
        assertEquals(listOf("DB_NAME", "DB_USER"), resolvers.flatMap { it.properties(null) }.map { it.key })
    }
}
