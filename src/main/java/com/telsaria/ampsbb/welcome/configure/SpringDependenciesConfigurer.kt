/*
 * Groups the chosen build dependencies by build system. In a cancellable background task it then
 * adds each one the build system does not already resolve, and commits the changes. Callers must
 * register callbacks and artifact names through afterRefreshAction before calling configure. A
 * build system that changed is refreshed, and the callbacks run when that refresh completes. A
 * build system with no changes runs the callbacks straight away.
 */
package com.telsaria.ampsbb.welcome.configure

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.welcome.ui.BuildDependency
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

class SpringDependenciesConfigurer(
        val project: Project,
        val dependencies: List<BuildDependency>,
) {
    private val needToAvailableArtifacts = mutableListOf<String>()
    internal val afterRefreshAction = mutableListOf<() -> Unit>()

    /**
     * Appends to both lists and returns this so calls can chain. Even the default empty callback
     * is added.
     */
    fun afterRefreshAction(
            needToAvailableArtifacts: Collection<String> = emptyList(),
            afterRefreshAction: () -> Unit = {}
    ): SpringDependenciesConfigurer {
        this.needToAvailableArtifacts.addAll(needToAvailableArtifacts)
        this.afterRefreshAction.add(afterRefreshAction)
        return this
    }

    private fun convertDependencies(dependencies: List<BuildDependency>): List<BuildSystemDependencies> {
        val result = mutableListOf<BuildSystemDependencies>()
        for (buildDependency in dependencies) {
            // Entries without a build system or a candidate dependency are skipped.
            val currBuildSystem = buildDependency.buildSystemModule ?: continue
            val candidateDependency = buildDependency.candidateDependency ?: continue
            // Groups are matched by config, so three dependencies spread over two configs give two
            // groups.
            val foundBuildSystemDepends = result.firstOrNull { it.buildSystem.config == currBuildSystem.config }
                    ?: BuildSystemDependencies(currBuildSystem, mutableListOf(), needToAvailableArtifacts).also{
                        result += it
                    }
            foundBuildSystemDepends.candidateDependencies += candidateDependency
        }
        return result
    }

    fun configure() {
        val buildSystemDependencies = convertDependencies(dependencies)
        // With no usable entries, no task starts and the registered callbacks never run.
        if (buildSystemDependencies.isEmpty()) return

        val title = "Configure project"
        ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, true) {
            override fun run(indicator: ProgressIndicator) {
                // Every group is edited before any group is committed.
                buildSystemDependencies.forEach(BuildSystemDependencies::addDependenciesToBuildSystem)
                buildSystemDependencies.forEach { it.commit(afterRefreshAction) }
            }
        })
    }

    internal class BuildSystemDependencies(
            val buildSystem: BuildSystemModule,
            val candidateDependencies: MutableList<CandidateDependency>,
            val needToAvailableArtifacts: List<String>

    ) {
        /**
         * Edits collect in the object returned by mutate and reach the build system only through
         * commit.
         */
        private val mutableBuildSystem = buildSystem.mutate()

        fun addDependenciesToBuildSystem() {
            for (candidateDependency in candidateDependencies) {
                if (!mutableBuildSystem.hasResolvedDependency(candidateDependency)) {
                    mutableBuildSystem.addDependency(candidateDependency)
                }
                // mapstruct also brings in its processor, which is added only if it is not already
                // resolved.
                if (candidateDependency == CandidateDependencies.Misc.mapstruct) {
                    if (!mutableBuildSystem.hasResolvedDependency(CandidateDependencies.Misc.mapstructProcessor)) {
                        mutableBuildSystem.addDependency(CandidateDependencies.Misc.mapstructProcessor)
                    }
                }
            }
        }

        fun commit(afterRefreshAction: List<() -> Unit>) {
            if (mutableBuildSystem.hasChanges()) {
                mutableBuildSystem.commit()
                buildSystem.refresh(needToAvailableArtifacts = needToAvailableArtifacts) {
                    // The callback list is shared and runs once per group, so two build systems
                    // run the same callbacks twice.
                    afterRefreshAction.forEach { it() }
                }
            } else {
                afterRefreshAction.forEach { it() }
            }
        }

    }
}
