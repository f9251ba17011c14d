/*
 * Checks two parts of the dockerignore support: the template content offered for a Maven module
 * directory, and that creating the file again replaces an existing one.
 */
package com.telsaria.ampsbb.docker

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.telsaria.ampintellij.docker.ignorefile.DockerIgnoreFileTemplate
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class SpringBootDockerIgnoreTemplateTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a Maven Spring Boot module gets a dockerignore that lets in only the Maven build inputs`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val project = host.openProject(folder)
        val dir = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder)!!
        // The first extension that returns content for this directory wins; the !! on the next
        // line fails if none does.
        val content = DockerIgnoreFileTemplate.EP_NAME.extensionList.firstNotNullOfOrNull { it.getContent(project, dir) }
        // Blank and comment lines are dropped, so only the patterns are compared.
        val lines = content!!.lines().filter { it.isNotBlank() && !it.startsWith("#") }
        // Everything is excluded, then sources, the .mvn folder, every pom.xml and mvnw are let
        // back in, in that order.
        assertEquals(listOf("*", "!**/src", "!.mvn", "!**/pom.xml", "!mvnw"), lines)
    }

    @Test
    fun `a dockerignore that already exists is overwritten when it is created again`(@TempDir folder: Path) {
        Files.writeString(folder.resolve(".dockerignore"), "target\n")
        val project = host.openProject(folder)
        val dir = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder)!!
        com.telsaria.ampintellij.docker.ignorefile.DockerIgnoreFileCreator.getInstance(project).createFile(".dockerignore", dir, "*\n!**/src\n")
        // The whole file must equal the new text, so the old target line is gone rather than kept
        // beside it.
        assertEquals("*\n!**/src\n", Files.readString(folder.resolve(".dockerignore")))
    }
}
