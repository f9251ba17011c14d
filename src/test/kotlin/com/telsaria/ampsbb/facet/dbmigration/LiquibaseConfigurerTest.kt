/*
 * Sets up Liquibase twice in one Maven project, once with an XML master changelog and once with a
 * YAML one. It then checks the written files, the changelog property and the pom. The configurers
 * run on the EDT, and their results are polled for on disk, since they may appear only after the
 * block returns.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.facet.dbmigration.liquibase.ChangeLogType
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurer
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

/** Liquibase set up in a Spring Boot project writes its master changelog, points the property at it and adds the library. */
class LiquibaseConfigurerTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `Liquibase gets a master changelog of the chosen format`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        folder.write("src/main/resources/application.properties", "spring.application.name=demo")
        val project = host.openProject(folder)
        val module = ModuleManager.getInstance(project).modules.first()
        // Refreshed because the folder was written to disk directly.
        val resources = LocalFileSystem.getInstance().refreshAndFindFileByPath("$folder/src/main/resources")!!
        SwingUtilities.invokeAndWait {
            // The changelog file is named from the first argument and the format's extension, and
            // placed in the given folder under resources.
            LiquibaseConfigurer(LiquibaseConfigurationModel("db.changelog-master", ChangeLogType.XML, "db/changelog", false, resources), HModule.of(module)).configure()
            // A second run with another name and format writes main.yaml beside the XML changelog.
            LiquibaseConfigurer(LiquibaseConfigurationModel("main", ChangeLogType.YAML, "db/changelog", false, resources), HModule.of(module)).configure()
        }
        val xml = folder.resolve("src/main/resources/db/changelog/db.changelog-master.xml")
        val yaml = folder.resolve("src/main/resources/db/changelog/main.yaml")
        // Up to 40 checks, 500 ms apart, for about 20 s in all, waiting for both files and for the
        // dependency in the pom.
        for (i in 1..40) { if (Files.exists(xml) && Files.exists(yaml) && "liquibase-core" in Files.readString(folder.resolve("pom.xml"))) break; Thread.sleep(500) }
        // The XML changelog must hold a databaseChangeLog element.
        assertTrue(Files.exists(xml) && "<databaseChangeLog" in Files.readString(xml) && Files.exists(yaml), "no changelogs")
        val properties = Files.readString(folder.resolve("src/main/resources/application.properties"))
        // After both runs, the property still contains the XML changelog's classpath path; the
        // message shows the whole file.
        assertTrue("classpath:/db/changelog/db.changelog-master.xml" in properties, properties)
        assertTrue("liquibase-core" in Files.readString(folder.resolve("pom.xml")))
    }
}
