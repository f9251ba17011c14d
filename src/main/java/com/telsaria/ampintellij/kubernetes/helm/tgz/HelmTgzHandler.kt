/*
 * Reads one gzip-compressed tar archive for the virtual file system. createEntriesMap streams the
 * archive once to list its entries. contentsToByteArray unpacks the whole archive into a directory
 * under the IDE system directory and reads entries from there. getTempCopy reuses that copy until
 * the archive's modification time changes. clearCaches deletes it. The shared directory is guarded
 * by @Synchronized, so concurrent reads do not unpack at the same time.
 */
package com.telsaria.ampintellij.kubernetes.helm.tgz

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.impl.ArchiveHandler
import com.intellij.util.ArrayUtil
import com.intellij.util.ThrowableConsumer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.Path
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import java.io.IOException

class HelmTgzHandler(path: String) : ArchiveHandler(path) {
    private val tempDir = "amplicode/helm/tgz"

    private fun getTempFile() : Path {
        // The hex hash of the full path is appended to the file name, so archives with the same
        // name in different folders get separate copies, for example "app.tgz_<hex>".
        val hash = Integer.toHexString(path.hashCode())
        return PathManager.getSystemDir().resolve(tempDir).resolve("${path.fileName}_$hash")
    }

    override fun clearCaches() {
        super.clearCaches()
        FileUtil.delete(getTempFile())
    }

    override fun createEntriesMap(): MutableMap<String, EntryInfo> {
        val entriesMap = LinkedHashMap<String, EntryInfo>()
        // The stream is decompressed and then read as tar, and entries are recorded in archive
        // order. Directories are passed no factory. Files get a factory that builds a
        // non-directory EntryInfo with the tar size and the modification time in milliseconds.
        Files.newInputStream(path).use { inputStream ->
            TarArchiveInputStream(GzipCompressorInputStream(inputStream)).use { tar ->
                var entry = tar.nextEntry
                while (entry != null) {
                    if (entry.isDirectory) {
                        processEntry(entriesMap, entry.name, null)
                    } else {
                        processEntry(entriesMap, entry.name) { parent, name ->
                            EntryInfo(name, false, entry.size, entry.modTime.time, parent)
                        }
                    }
                    // The next entry must be fetched after processing, or the loop would never
                    // end.
                    entry = tar.nextEntry
                }
            }
        }
        return entriesMap
    }

    // The archive is unpacked again whenever its modification time differs from the cached copy
    @Synchronized
    private fun getTempCopy(initializer: ThrowableConsumer<File, IOException>): File {
        val file = path.toFile()
        val copy = getTempFile().toFile()
        // The copy is a directory, and its timestamp is compared with the archive file's
        // timestamp.
        if (!copy.exists() || copy.lastModified() != file.lastModified()) {
            FileUtil.createParentDirs(copy)
            initializer.consume(copy)
            // Stamping the archive's time onto the copy makes the check above match on later
            // calls. Without it, every read would unpack the archive again.
            Files.setLastModifiedTime(copy.toPath(), Files.getLastModifiedTime(file.toPath()))
        }
        return copy
    }

    override fun contentsToByteArray(relativePath: String): ByteArray {
        val unpacked = getTempCopy { file -> unpackTgz(file) }
        // relativePath is resolved against the unpacked root. An entry missing on disk yields an
        // empty array rather than an exception.
        val entryPath = unpacked.toPath().resolve(relativePath)
        return if (Files.exists(entryPath)) FileInputStream(entryPath.toFile()).use { FileUtil.loadBytes(it) } else ArrayUtil.EMPTY_BYTE_ARRAY
    }

    private fun unpackTgz(destination: File) {
        val destinationPath = destination.toPath().normalize()
        Files.newInputStream(path).use { input ->
            TarArchiveInputStream(GzipCompressorInputStream(input)).use { tar ->
                var entry = tar.nextEntry
                while (entry != null) {
                    // normalize collapses "..", so destination "/t/d" with entry "a/../../x" gives
                    // "/t/x", which fails the startsWith test below.
                    val extractTo = destinationPath.resolve(entry.name).normalize()
                    // entries that would land outside the destination are skipped
                    if (!extractTo.startsWith(destinationPath)) {
                        // The next entry must be fetched before continue, otherwise the same entry
                        // would repeat forever.
                        entry = tar.nextEntry
                        continue
                    }
                    if (entry.isDirectory) {
                        Files.createDirectories(extractTo)
                    } else {
                        val targetFile = extractTo.toFile()
                        // Parent folders are created here because a tar may list a file before its
                        // directory entry, or have no directory entry at all.
                        targetFile.parentFile.mkdirs()
                        FileOutputStream(targetFile).use { outputStream ->
                            FileUtil.copy(tar, outputStream)
                        }
                    }
                    entry = tar.nextEntry
                }
            }
        }
    }
}
