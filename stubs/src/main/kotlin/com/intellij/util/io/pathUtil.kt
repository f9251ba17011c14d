// Stand-in for the IntelliJ Platform's Kotlin path helpers of util.io.
@file:JvmName("PathKt")

package com.intellij.util.io

import com.intellij.openapi.util.io.FileUtil
import java.nio.file.Path

/** Deletes a file, or a folder with all it holds. */
fun Path.delete() {
    FileUtil.delete(toFile())
}
