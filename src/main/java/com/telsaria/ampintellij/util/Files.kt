/*
 * Checks that a path string is not blank and that the default file system accepts it, without
 * touching the disk.
 */
package com.telsaria.ampintellij.util

import java.io.File
import java.nio.file.InvalidPathException
import java.nio.file.Paths

/** Whether the path can name a file on this system (it need not exist). */
fun File.isValidPath(): Boolean = try {
    Paths.get(path)
    path.isNotBlank()
} catch (e: InvalidPathException) {
    false
}

@get:JvmName("hasValidPath")
val File.isValidPath: Boolean
    get() = isValidPath()
