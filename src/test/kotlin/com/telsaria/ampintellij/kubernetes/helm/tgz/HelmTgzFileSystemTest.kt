/*
 * Builds a gzip tar that holds a small chart and reads it back through the file system registered
 * under HelmTgzFileSystem.FS_NAME. Paths inside the archive follow the archive path and a "!/"
 * separator. The archive has file entries only, so the folders it lists come from the entry paths.
 */
package com.telsaria.ampintellij.kubernetes.helm.tgz

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFileManager
import example.ExampleHost
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNull

class HelmTgzFileSystemTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a packed chart's entries are listed and read through the registered file system`(@TempDir folder: Path) {
        val chart = folder.resolve("web-1.0.0.tgz")
        TarArchiveOutputStream(GzipCompressorOutputStream(Files.newOutputStream(chart))).use { tar ->
            for ((name, text) in listOf("web/Chart.yaml" to "name: web\n", "web/templates/service.yaml" to "kind: Service\n")) {
                val bytes = text.toByteArray()
                // The size must be set before writing, because a tar entry's header records its
                // length ahead of the data.
                tar.putArchiveEntry(TarArchiveEntry(name).apply { size = bytes.size.toLong() })
                tar.write(bytes)
                tar.closeArchiveEntry()
            }
        }
        host.openProject(folder)
        val fileSystem = VirtualFileManager.getInstance().getFileSystem(HelmTgzFileSystem.FS_NAME)!!

        // "!/" with nothing after it addresses the archive's root.
        val root = fileSystem.findFileByPath("$chart!/")!!
        assertEquals(listOf("web"), root.children.map { it.name })
        // templates has no entry of its own, yet it is listed because service.yaml's path lies
        // under it.
        assertEquals(listOf("Chart.yaml", "templates"), root.findChild("web")!!.children.map { it.name }.sorted())
        val service = fileSystem.findFileByPath("$chart!/web/templates/service.yaml")!!
        assertEquals("kind: Service\n", String(service.contentsToByteArray()))
        // An entry the archive does not hold resolves to null.
        assertNull(fileSystem.findFileByPath("$chart!/web/values.yaml"))
    }
}
