// Stand-in for the IntelliJ Platform's Kotlin path helpers.
@file:JvmName("NioPathUtilKt")

package com.intellij.openapi.util.io

import java.nio.file.Path

fun Path.toCanonicalPath(): String = NioPathUtil.toCanonicalPath(this)

fun String.toNioPathOrNull(): Path? = NioPathUtil.toNioPathOrNull(this)
