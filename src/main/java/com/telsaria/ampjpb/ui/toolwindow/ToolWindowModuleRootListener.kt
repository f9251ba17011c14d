/*
 * Re-runs the shared tool window initialization whenever the project's module roots change.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.roots.ModuleRootEvent
import com.intellij.openapi.roots.ModuleRootListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToolWindowModuleRootListener(private val cs: CoroutineScope) : ModuleRootListener {
    override fun rootsChanged(event: ModuleRootEvent) {
        // The callback returns at once; the suspending initialization runs later in cs.
        cs.launch {
            initToolWindow(event.project)
        }
    }
}
