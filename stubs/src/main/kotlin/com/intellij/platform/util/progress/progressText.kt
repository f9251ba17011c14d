// Stand-in for the IntelliJ Platform's withProgressText: runs a step of a progress task under a text.
@file:JvmName("ProgressTextKt")

package com.intellij.platform.util.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * This stub drops the text, while the platform shows it on the enclosing progress.
 */
suspend fun <T> withProgressText(text: String, action: suspend CoroutineScope.() -> T): T = coroutineScope(action)
