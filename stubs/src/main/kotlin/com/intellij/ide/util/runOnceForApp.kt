// Stand-in for the IntelliJ Platform's runOnceForApp: runs a task once per application (a flag in
// PropertiesComponent remembers it).
package com.intellij.ide.util

fun runOnceForApp(id: String, task: () -> Unit) {
    val key = "RunOnceActivity.$id"
    val properties = PropertiesComponent.getInstance()
    if (properties.isTrueValue(key)) return
    properties.setValue(key, true)
    task()
}
