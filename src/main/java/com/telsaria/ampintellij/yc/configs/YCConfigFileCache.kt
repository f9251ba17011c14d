/*
 * Keeps one JSON file per service under a fixed directory and returns it only while its
 * last-modified time is less than a day old. store writes the stream to disk and creates missing
 * parent directories first. getForService opens a new stream that the caller must close. An absent
 * or stale file yields null, so callers can fall back to another source.
 */
package com.telsaria.ampintellij.yc.configs

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

/**
 * Stores yc configs as [cachePath]/service.json
 */
class YCConfigFileCache(private val cachePath: String) {
    fun getForService(service: String): InputStream? {
        val fileName: String = getFileName(service)
        val filePath = Path.of(cachePath, fileName)
        val file = filePath.toFile()
        if (!file.exists()) {
            return null
        }
        val fileAttrs = Files.readAttributes(filePath, BasicFileAttributes::class.java)
        val lastUpdated = fileAttrs.lastModifiedTime().toMillis()
        val timeDiff = System.currentTimeMillis() - lastUpdated
        // Age is measured from the file's modification time, so each store restarts the validity
        // window.
        return if (timeDiff < CACHE_VALIDITY) {
            FileInputStream(file)
        } else null
    }

    fun store(service: String, inputStream: InputStream) {
        val fileName = getFileName(service)
        val filePath = Path.of(cachePath, fileName)
        val file = filePath.toFile()
        val parent = file.parentFile
        if (!parent.isDirectory) {
            parent.mkdirs()
        }
        FileOutputStream(file).use { output -> inputStream.copyTo(output) }
    }

    private fun getFileName(service: String) = "$service.json"

    companion object {
        /**
         * One day in milliseconds: 1 × 24 × 60 × 60 × 1000 = 86,400,000.
         */
        const val CACHE_VALIDITY = 1 * 24 * 60 * 60 * 1000
    }
}
