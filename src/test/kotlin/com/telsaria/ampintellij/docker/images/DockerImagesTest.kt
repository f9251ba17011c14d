/*
 * Tests the Docker image list of DockerImageManager and the name-or-path rule of Volume. getImages
 * takes a lambda that stands for the registry's answer: an empty answer keeps the bundled list,
 * and a non-empty one replaces it.
 */
package com.telsaria.ampintellij.docker.images

import com.intellij.openapi.util.Disposer
import com.telsaria.ampintellij.docker.compose.model.service.Volume
import example.ExampleHost
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class DockerImagesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a registry that answers nothing leaves the bundled image list`(@TempDir folder: Path) {
        // setProperty returns the previous value, or null when the property was unset, so the
        // finally block can restore or clear it.
        val previous = System.setProperty("idea.config.path", folder.toString())
        try {
            // The lambda answers with nothing, so the result comes from the bundled list, whose
            // entries all carry the "postgres:" prefix.
            val images = runBlocking { DockerImageManager().getImages("postgres") { emptyList() } }
            assertTrue(images.isNotEmpty() && images.all { it.startsWith("postgres:") }, images.toString())
            // A non-empty answer is returned exactly as given, with nothing from the bundled list
            // merged in.
            assertEquals(listOf("postgres:9.6"), runBlocking { DockerImageManager().getImages("postgres") { listOf("postgres:9.6") } })
        } finally {
            if (previous == null) System.clearProperty("idea.config.path") else System.setProperty("idea.config.path", previous)
        }
    }

    @Test
    fun `a volume source is a name unless it is a path`() {
        assertTrue(Volume.isVolumeName("pgdata"))
        // A source starting with a slash is an absolute host path, not a named volume.
        assertFalse(Volume.isVolumeName("/var/lib/data"))
    }
}
