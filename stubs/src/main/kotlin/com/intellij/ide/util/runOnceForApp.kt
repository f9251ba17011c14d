// Stand-in for the IntelliJ Platform's runOnceForApp: runs a task once per application (a flag in
// PropertiesComponent remembers it).
package com.intellij.ide.util

suspend fun runOnceForApp(id: String, task: suspend () -> Unit) {
    val key = "RunOnceActivity.$id"
    val properties = PropertiesComponent.getInstance()
    if (properties.isTrueValue(key)) return
    properties.setValue(key, true)
    task()
}
