/*
 * Describes whether a structure node covers a whole project or one module, and derives search
 * scopes and module lists from that choice. The two private subclasses can be created only through
 * the companion factories, so callers choose the kind by calling project or module. Project-wide
 * scopes start from production code, and module-wide scopes start from the module and its
 * dependencies; the scope builders widen both with the test and library flags. The navigator scope
 * depends on a tool-window setting instead, and that setting is read again on each call. Top-level
 * extensions read the scope from an action's node and fix common flag pairs.
 */
package com.telsaria.ampsbb.structure.util

import com.telsaria.ampjpb.ui.toolwindow.JpbToolWindowState
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.structure.ScopedNode
import com.intellij.openapi.actionSystem.AnActionEvent

sealed class NodeScope {

    abstract val project: Project

    abstract fun getGlobalSearchScope(includeTests: Boolean, includeLibraries: Boolean): GlobalSearchScope

    abstract fun getModules(): List<Module>

    abstract val mainModule: Module?

    abstract fun getNavigatorGlobalSearchScope(): GlobalSearchScope

    /** The same read as properties, e.g. nodeScope.modules. */
    @get:JvmName("modulesList")
    val modules: List<Module>
        get() = getModules()

    @get:JvmName("navigatorScope")
    val navigatorGlobalSearchScope: GlobalSearchScope
        get() = getNavigatorGlobalSearchScope()

    private class ProjectWide(override val project: Project) : NodeScope() {
        // Null marks the project-wide case, while ModuleWide always has a module.
        override val mainModule: Module? = null

        override fun getGlobalSearchScope(includeTests: Boolean, includeLibraries: Boolean): GlobalSearchScope {
            return ProjectGlobalSearchScopeBuilder(project)
                .withTests(includeTests)
                .withLibraries(includeLibraries)
                .build()
        }

        override fun getModules(): List<Module> {
            return ModuleProvider.getInstance(project).productionModules
        }

        override fun getNavigatorGlobalSearchScope(): GlobalSearchScope {
            // The setting is read on every call, so a change takes effect without building a new
            // NodeScope.
            return if (JpbToolWindowState.getInstance(project).isSearchInLibrariesForStructure) {
                GlobalSearchScope.allScope(project)
            } else {
                GlobalSearchScope.projectScope(project)
            }
        }
    }

    private class ModuleWide(override val mainModule: Module) : NodeScope() {
        override val project: Project = mainModule.project

        override fun getGlobalSearchScope(includeTests: Boolean, includeLibraries: Boolean): GlobalSearchScope {
            return ModuleGlobalSearchScopeBuilder(mainModule)
                .withTests(includeTests)
                .withLibraries(includeLibraries)
                .build()
        }

        override fun getModules(): List<Module> {
            // The main module is always first, followed by its filtered dependencies.
            return buildList {
                add(mainModule)
                addAll(relatedModules)
            }
        }

        override fun getNavigatorGlobalSearchScope(): GlobalSearchScope {
            return if (JpbToolWindowState.getInstance(mainModule.project).isSearchInLibrariesForStructure) {
                mainModule.getModuleWithDependenciesAndLibrariesScope(false)
            } else {
                mainModule.moduleWithDependenciesScope
            }
        }

        // Module dependencies of the main module, without AOT modules
        private val relatedModules: List<Module>
            get() {
                // After disposal, getModules falls back to the main module alone.
                if (mainModule.isDisposed()) {
                    return emptyList()
                }
                val dependencies = ModuleRootManager.getInstance(mainModule).dependencies
                return dependencies.filterNot { isAotModule(it) }
            }

        /**
         * For example, a dependency named core.aot is dropped, while core is kept.
         */
        private fun isAotModule(module: Module) = module.name.endsWith(".aot")
    }

    companion object {
        fun project(project: Project): NodeScope = ProjectWide(project)

        fun module(module: Module): NodeScope = ModuleWide(module)
    }
}

/**
 * Null when the event has no node or its node is not a ScopedNode.
 */
fun AnActionEvent.getNodeScope(): NodeScope? = node()
    ?.let { (it as? ScopedNode)?.nodeScope }

/**
 * Production sources only, with tests and libraries left out.
 */
val NodeScope.sourcesScope: GlobalSearchScope
    get() = getGlobalSearchScope(false, false)

val NodeScope.sourcesWithLibsScope: GlobalSearchScope
    get() = getGlobalSearchScope(false, true)
