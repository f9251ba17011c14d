/*
 * Gives the debugger a ReactorPositionManager for a debug process only when isUltimate() is false,
 * the project is not in dumb mode, and the Flux class can be found in the project; otherwise it
 * returns null.
 */
package com.telsaria.reactor.debugger

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.isInDumbMode
import com.telsaria.ampintellij.util.isUltimate
import com.intellij.debugger.PositionManager
import com.intellij.debugger.PositionManagerFactory
import com.intellij.debugger.engine.DebugProcess
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project

class ReactorPositionManagerFactory : PositionManagerFactory() {
    override fun createPositionManager(process: DebugProcess): PositionManager? {
        val project = process.project

        // Because of short-circuiting, the class lookup is skipped entirely while indexes are
        // unavailable in dumb mode.
        if (!isUltimate() && !isInDumbMode(project) && hasReactor(project)) {
            return ReactorPositionManager(process)
        }
        return null
    }

    private fun hasReactor(project: Project): Boolean {
        // The lookup runs inside a read action, and the result is true only when a class is found.
        return runReadAction {
            ClassFinder.findClass(project, REACTOR_CLASS)
        } != null
    }

    companion object {
        private const val REACTOR_CLASS = "reactor.core.publisher.Flux"
    }
}
