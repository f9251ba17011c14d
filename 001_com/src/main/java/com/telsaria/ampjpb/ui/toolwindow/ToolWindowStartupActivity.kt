package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ToolWindowStartupActivity : ProjectActivity {
    private val wasStarted = AtomicBoolean(false)

    override suspend fun execute(project: Project) {
        initToolWindow(project)

        // The flag lives on this instance, so shortcuts register once per instance even when
        // execute runs for several projects.
        if (wasStarted.getAndSet(true)) return
        // Keymap changes are made on the EDT.
        withContext(Dispatchers.EDT) {
            registerShortcutForToolWindow("Amplicode", "control alt X")
            registerShortcutForToolWindow("Amplicode Explorer", "control alt E")
        }
    }
}
