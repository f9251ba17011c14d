/*
 * Base for configurers that edit a module's build system and property source, then commit and
 * refresh it. A subclass fills in doConfigure. configure runs it in the background once indexing
 * has finished. Callbacks queued through doAfterBuildSystemCommit and doAfterBuildSystemRefresh
 * run after the build system is committed and refreshed. A configurer given a parent reuses the
 * parent's build-system copy and property source and hands its callbacks to the parent, so only
 * the root configurer commits.
 */
package com.telsaria.ampsbb.facet

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.util.navigateToElement
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.DumbService

abstract class SpringModuleConfigurer(protected val hModule: HModule, private val parent: SpringModuleConfigurer? = null) {

    init {
        // A parent must work on the same module; with no parent the check passes.
        require(parent?.hModule?.equals(hModule) ?: true)
    }

    val project = hModule.project

    private val _buildSystem: BuildSystemModule? by lazy {
        parent?._buildSystem ?: BuildSystemModuleProvider.getBuildSystemModule(hModule.getRootModule())
    }

    private val _buildSystemNN: BuildSystemModule by lazy {
        _buildSystem ?: throw RuntimeException("Unable to get build system")
    }

    /**
     * Children share the parent's mutable copy, so all edits in a nested tree land in one place;
     * at the root a missing build system throws here.
     */
    protected val buildSystem: MutableBuildSystemModule by lazy {
        parent?.buildSystem ?: _buildSystemNN.mutate()
    }

    /**
     * Evaluated at construction, which forces the build-system lookup right away.
     */
    protected val hasBuildSystem = _buildSystem != null

    protected open val propertySource: PropertySource? by lazy {
        if (parent != null) parent.propertySource
        else hModule.getMainModule()?.let { PropertiesManager.getInstance(project).getDefaultPropertySource(it) }
    }

    private val actionsAfterRefresh = mutableListOf<() -> Unit>()

    private fun runAfterRefreshActions() = actionsAfterRefresh.forEach { it() }

    private val actionsAfterCommit = mutableListOf<() -> Unit>()

    private fun runAfterCommitActions() = actionsAfterCommit.forEach { it() }

    protected fun doAfterBuildSystemCommit(action: () -> Unit) = actionsAfterCommit.add(action)

    protected fun doAfterBuildSystemRefresh(action: () -> Unit) = actionsAfterRefresh.add(action)

    fun configure(navigate: Boolean = false) {
        // Already inside a backgroundable task, so the work runs inline instead of starting a
        // second task.
        if (ProgressManager.getInstance().progressIndicator is BackgroundableProcessIndicator) {
            configureAction()
            if (navigate) {
                this.propertySource?.file?.navigateToElement()
            }
        } else {
            ProgressManager.getInstance().run(object : Task.Backgroundable(project, "Configure project", true) {
                override fun run(indicator: ProgressIndicator) {
                    configureAction()
                    if (navigate) {
                        this@SpringModuleConfigurer.propertySource?.file?.navigateToElement()
                    }
                }
            })
        }
    }

    private fun configureAction() {
        // Blocks until the project leaves dumb mode before doConfigure runs.
        DumbService.getInstance(project).waitForSmartMode()
        doConfigure()

        // Nested configurers share the parent's build system, so their follow-up actions run with the parent's
        if (parent != null) {
            parent.doAfterBuildSystemRefresh { runAfterRefreshActions() }
            parent.doAfterBuildSystemCommit { runAfterCommitActions() }
        } else if (hasBuildSystem && buildSystem.hasChanges()) {
            // Coordinates as groupId:artifactId, handed to refresh as the artifacts it should make
            // available.
            val addedDependencies = buildSystem.addedDependencies.map {
                "${it.groupId}:${it.artifactId}"
            }
            buildSystem.commit()
            runAfterCommitActions()
            _buildSystemNN.refresh(needToAvailableArtifacts = addedDependencies) {
                runAfterRefreshActions()
            }
        } else {
            // No build system or nothing changed: both callback lists run at once.
            runAfterCommitActions()
            runAfterRefreshActions()
        }
    }

    protected abstract fun doConfigure()
}
