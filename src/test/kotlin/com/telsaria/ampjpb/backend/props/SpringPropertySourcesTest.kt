package com.telsaria.ampjpb.backend.props

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.properties.PropertySource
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

    @Test
    fun `every property source annotation of a configuration class names its file`(@TempDir folder: Path) {
        val java = Files.createDirectories(folder.resolve("src/main/java"))
        Files.createDirectories(java.resolve("org/springframework/context/annotation"))
        Files.writeString(java.resolve("org/springframework/context/annotation/PropertySource.java"),
            "package org.springframework.context.annotation;\npublic @interface PropertySource { String[] value(); }\n")
        Files.createDirectories(java.resolve("com/example"))
        val config = Files.writeString(java.resolve("com/example/AppConfig.java"), """
            package com.example;
            import org.springframework.context.annotation.PropertySource;
            @PropertySource("classpath:db.properties")
            @PropertySource("classpath:mail.properties")
            public class AppConfig {}
        """.trimIndent())
        val project = host.openProject(folder)

        val paths = runReadAction {
            val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(config)!!)!!
            SpringPropertySourceSearch.getInstance(project).findPropertySourceFilePaths(psiFile)
        }
        assertEquals(listOf("classpath:db.properties", "classpath:mail.properties"), paths)
    }

    @Test
    fun `a property created with a Windows path reads back as given`(@TempDir folder: Path) {
        val file = Files.writeString(Files.createDirectories(folder.resolve("src/main/resources")).resolve("application.properties"), "server.port=8181\n")
        val project = host.openProject(folder)
        val source = runReadAction { PropertySource.create(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file)!!)!!).single() }
        WriteCommandAction.runWriteCommandAction(project) { source.createProperty("app.dir", "C:\\temp\\new") }
        assertEquals("C:\\temp\\new", runReadAction { source.getPropertyValue("app.dir") })
    }

    @Test
    fun `a yaml list of negative numbers reads back with their signs`(@TempDir folder: Path) {
        val file = Files.writeString(Files.createDirectories(folder.resolve("src/main/resources")).resolve("application.yml"), "app:\n  offsets:\n    - -5\n    - 10\n")
        val project = host.openProject(folder)
        val source = runReadAction { PropertySource.create(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file)!!)!!).single() }
        assertEquals("-5,10", runReadAction { source.getPropertyValue("app.offsets") })
    }

    @Test
    fun `deleting the only property of a yaml file whose key is written flat with dots removes it`(@TempDir folder: Path) {
        val file = Files.writeString(Files.createDirectories(folder.resolve("src/main/resources")).resolve("application.yml"), "spring.datasource.url: jdbc:h2:mem:shop\n")
        val project = host.openProject(folder)
        val psiFile = runReadAction { PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file)!!)!! }
        val source = runReadAction { PropertySource.create(psiFile).single() }
        WriteCommandAction.runWriteCommandAction(project) { source.findProperty("spring.datasource.url")!!.delete() }
        assertEquals("", runReadAction { psiFile.text }.trim())
    }
}
