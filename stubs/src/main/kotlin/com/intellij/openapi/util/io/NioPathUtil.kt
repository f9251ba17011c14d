// Stand-in for the IntelliJ Platform's Kotlin path helpers (NioPathUtil).
@file:JvmName("NioPathUtil")

package com.intellij.openapi.util.io

import java.nio.file.InvalidPathException
import java.nio.file.Path

fun Path.toCanonicalPath(): String = FileUtil.toCanonicalPath(toString(), '/')

fun String.toNioPathOrNull(): Path? = try {
    Path.of(this)
} catch (e: InvalidPathException) {
    null
}
