// Stand-in for the IntelliJ Platform's Kotlin helper that waits for smart mode.
@file:JvmName("DumbServiceKt")

package com.intellij.openapi.project

suspend fun Project.waitForSmartMode() {
    DumbService.getInstance(this).waitForSmartMode()
}
