/*
 * Persists each repository's chart index as a YAML file whose name is derived from the repository
 * address. The same mapper as the HTTP client is used for writing and reading. store hands the
 * entries back whether or not the write succeeds, and load turns a missing or unreadable file into
 * null.
 */
package com.telsaria.ampintellij.kubernetes.helm.repository

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Keeps the downloaded index of each repository in a file under [directory], so it outlives the
 * IDE session.
 */
class ChartRepositoryFileCache(directory: String) {
    private val root: Path = Paths.get(directory)

    /**
     * The charts of a repository: every version of each chart, by chart name.
     */
    class ChartsCacheEntry(val entries: Map<String, List<ChartMetadata>>)

    /**
     * The stored index of the repository; null when none is stored or it can't be read.
     */
    fun load(repository: String): ChartsCacheEntry? = runCatching {
        val file = fileOf(repository)
        if (!Files.isRegularFile(file)) return null
        // Only the entries map survives into the cache entry. Any parse or I/O failure is turned
        // into null by the surrounding runCatching.
        ChartsCacheEntry(ChartRepositoryIndex.mapper.readValue(file.toFile(), ChartRepositoryIndex::class.java).entries)
    }.getOrNull()

    /**
     * Stores the index of the repository; the entry is returned even when the file can't be
     * written.
     */
    fun store(repository: String, index: ChartRepositoryIndex): ChartsCacheEntry {
        // Failures to create the directory or write the file are swallowed, so the caller still
        // gets the downloaded entries.
        runCatching {
            Files.createDirectories(root)
            ChartRepositoryIndex.mapper.writeValue(fileOf(repository).toFile(), index)
        }
        return ChartsCacheEntry(index.entries)
    }

    /**
     * Every character other than a letter, digit, dot, underscore or hyphen becomes an underscore,
     * so an address maps to one flat file name. For example "a:b/c" gives "a_b_c.yaml".
     */
    private fun fileOf(repository: String): Path = root.resolve(repository.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".yaml")
}
