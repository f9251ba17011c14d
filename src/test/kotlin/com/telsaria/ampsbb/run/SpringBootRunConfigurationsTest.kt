/*
 * Checks that a full Maven sync, started right after a project opens, still leaves exactly one run
 * configuration for each Spring Boot application class. Two @SpringBootApplication classes in
 * different packages each call SpringApplication.run from main. Stubs of both Spring types are
 * written so that these references resolve. After the reload, the test polls RunManager until two
 * configurations exist, waits a further interval, and then compares the names.
 */
package com.telsaria.ampsbb.run

import com.intellij.execution.RunManager
import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.jetbrains.idea.maven.buildtool.MavenSyncSpec
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

/** A Maven sync gives each Spring Boot application class one run configuration. */
class SpringBootRunConfigurationsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a reload while the opening's import is taken in leaves one run configuration per application`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>shop</artifactId><version>1</version></project>")
        folder.write("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java",
            "package org.springframework.boot.autoconfigure;\npublic @interface SpringBootApplication {}")
        folder.write("src/main/java/org/springframework/boot/SpringApplication.java",
            "package org.springframework.boot;\npublic class SpringApplication {\n    public static Object run(Class<?> source, String... args) { return null; }\n}")
        // The second application sits in a subpackage of the first, so each class must still get
        // its own configuration.
        for ((pkg, name) in listOf("com.example.shop" to "ShopApplication", "com.example.shop.admin" to "AdminApplication")) {
            folder.write("src/main/java/${pkg.replace('.', '/')}/$name.java",
                "package $pkg;\n@org.springframework.boot.autoconfigure.SpringBootApplication\npublic class $name {\n    public static void main(String[] args) {\n        org.springframework.boot.SpringApplication.run($name.class, args);\n    }\n}")
        }
        val project = host.openProject(folder)
        // This full sync is requested while the import started by opening the project may still be
        // running, which is the overlap named in the test.
        MavenProjectsManager.getInstance(project).updateAllMavenProjects(MavenSyncSpec.full("reload"))

        val runManager = RunManager.getInstance(project)
        // Waits up to 100 × 100 ms, that is 10 s, for two configurations to appear. A timeout does
        // not fail here; the assertion below decides.
        repeat(100) { if (runManager.allSettings.size < 2) Thread.sleep(100) }
        // The extra two seconds give a late duplicate time to appear, which would be missed if the
        // names were compared as soon as the count reached two.
        Thread.sleep(2000)
        // The names are sorted and compared as an exact list, so any third configuration,
        // duplicate or not, fails the test.
        assertEquals(listOf("AdminApplication", "ShopApplication"), runManager.allSettings.map { it.name }.sorted())
    }
}
