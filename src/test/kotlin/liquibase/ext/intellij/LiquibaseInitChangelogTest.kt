/*
 * Checks that the changelog generated for a project with one JPA entity creates that entity's
 * table. A test host is built from plugin.xml with two extra extension declarations grafted in. A
 * small Java source tree is written to a temporary folder and opened as a project. The diff
 * generation handler then writes changelog.xml there against mock Postgres properties, and the
 * file's text is searched for the expected fragments. The host is disposed after every test, so
 * each test opens its project in a fresh one.
 */
package liquibase.ext.intellij

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.liquibase.JpaLiquibaseIntellijDiffGenerationHandler
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import example.ExampleHost
import example.PluginXml
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.test.assertTrue

class LiquibaseInitChangelogTest {
    private val host = ExampleHost(PluginXml.load().apply {
        // Entries the entity search and collection ask for and plugin.xml does not declare yet.
        val entries = """<root>
            <extensions defaultExtensionNs="com.telsaria.ampintellij">
                <supportedLanguage fqn="com.intellij.lang.java.JavaLanguage" language="JAVA"/>
            </extensions>
            <extensions defaultExtensionNs="com.intellij">
                <projectService serviceInterface="com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader"
                                serviceImplementation="com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoaderImpl"/>
            </extensions>
        </root>"""
        // Nodes of another document must be imported before they can be appended; the whitespace
        // text nodes between the elements are copied along too.
        val children = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entries.byteInputStream()).documentElement.childNodes
        for (i in 0 until children.length) root.appendChild(root.ownerDocument.importNode(children.item(i), true))
    })

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    private fun Path.write(path: String, text: String) {
        val file = resolve(path)
        Files.createDirectories(file.parent)
        // trimIndent strips the raw strings' shared indentation, so the Java sources start at
        // column zero.
        Files.writeString(file, text.trimIndent() + "\n")
    }

    @Test
    fun `the init changelog of a one-entity project creates its table`(@TempDir folder: Path) {
        for (name in listOf("Entity", "Id", "Table")) {
            // Empty annotation sources stand in for the JPA annotations, so the entity's imports
            // resolve within the project itself.
            folder.write("src/main/java/jakarta/persistence/$name.java", "package jakarta.persistence;\npublic @interface $name {}")
        }
        folder.write("src/main/java/com/example/Owner.java", """
            package com.example;

            import jakarta.persistence.Entity;
            import jakarta.persistence.Id;

            @Entity
            public class Owner {
                @Id
                private Long id;
                private String firstName;
            }
        """)
        val project = host.openProject(folder)
        val changelog = folder.resolve("changelog.xml")

        JpaLiquibaseIntellijDiffGenerationHandler(project, MockDbProperties(DbType.POSTGRES), changeLogFilePath = changelog.toString()).run()

        val text = Files.readString(changelog)
        // The changelog text is the failure message, so a failing check shows the whole file.
        assertTrue(text.contains("<createTable tableName=\"Owner\">"), text)
        assertTrue(text.contains("<column name=\"firstName\" type=\"VARCHAR(255)\"/>"), text)
        assertTrue(text.contains("primaryKey=\"true\" primaryKeyName=\"pk_owner\""), text)
        assertTrue(text.contains("<databaseChangeLog ") && text.contains("objectQuotingStrategy=\"QUOTE_ONLY_RESERVED_WORDS\">"), text)
    }
}
