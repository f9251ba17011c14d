/*
 * Re-runs the welcome screen check in the given coroutine scope each time a project's module roots
 * change, without blocking the listener callback.
 */
package com.telsaria.ampsbb.welcome

import com.intellij.openapi.roots.ModuleRootEvent
import com.intellij.openapi.roots.ModuleRootListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WelcomeScreenModuleRootListener(private val cs: CoroutineScope) : ModuleRootListener {

    override fun rootsChanged(event: ModuleRootEvent) {
        cs.launch {
            val project = event.project
            WelcomeScreenHelperOpener.showIfNeeded(project)
        }
    }
}
