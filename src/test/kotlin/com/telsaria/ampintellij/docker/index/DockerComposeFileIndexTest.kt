/*
 * Checks how DockerComposeFileIndex decides which YAML files are compose files. Four files share
 * the same services block, so only their names and their other top-level keys tell them apart. The
 * project-wide search and the per-file check must agree.
 */
package com.telsaria.ampintellij.docker.index

import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiManager
import com.intellij.openapi.vfs.LocalFileSystem
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class DockerComposeFileIndexTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `compose files are found by name or by their top-level keys, CI files and other keys are not`(@TempDir folder: Path) {
        val services = "services:\n  db:\n    image: postgres\n"
        // Matched by its file name alone.
        Files.writeString(folder.resolve("docker-compose.yml"), services)
        // Matched by content: version, an x- extension key and services together make it a compose
        // file, even under an unrelated name.
        Files.writeString(folder.resolve("stack.yaml"), "version: '3'\nx-common: {}\n$services")
        // A CI file with a services key must not count, so a services key alone is not enough.
        Files.writeString(folder.resolve(".gitlab-ci.yml"), services)
        // The extra stages key marks this file as a pipeline, which keeps it out even though it
        // also has services.
        Files.writeString(folder.resolve("pipeline.yml"), "stages: [build]\n$services")
        val project = host.openProject(folder)

        // Sorted, because the order in which the index returns files is not fixed.
        val found = DockerComposeFileIndex.getDockerComposeFiles(project).map { it.name }.sorted()
        assertEquals(listOf("docker-compose.yml", "stack.yaml"), found)

        val psiManager = PsiManager.getInstance(project)
        fun psi(name: String) = psiManager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
        assertTrue(DockerComposeFileIndex.isDockerComposeFile(psi("stack.yaml")))
        assertFalse(DockerComposeFileIndex.isDockerComposeFile(psi("pipeline.yml")))
    }
}
