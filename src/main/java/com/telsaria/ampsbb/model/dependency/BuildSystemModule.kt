package com.telsaria.ampsbb.model.dependency

import com.intellij.java.library.JavaLibraryUtil
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.getApplication
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

interface BuildSystemModule {
    /**
     * IntelliJ module this build system module belongs to.
     */
    val module: Module
    /**
     * Defaults to the owning module's project, so overriding module changes this too.
     */
    val project: Project
        get() = module.project

    /**
     * Defaults to module itself; waitForAvailableArtifacts falls back to module when this is null.
     */
    val mainModule: Module?
        get() = module

    /**
     * Return configuration PSI file for build system.
     */
    val config: PsiFile

    /**
     * Returns dependencies declared in the build configuration.
     */
    val declaredDependencies: List<DeclaredDependency>

    /**
     * Returns dependencies resolved for current build system module.
     */
    val resolvedDependencies: List<ResolvedDependency>

    /**
     * Returns all declared boms.
     */
    val declaredBoms: List<DeclaredBom>

    /**
     * Returns build properties.
     */
    val properties: List<BuildProperty>

    /**
     * Returns build system plugins declared in the build configuration.
     */
    val declaredPlugins: List<DeclaredPlugin>

    /**
     * Checks if [BuildSystemModule] is valid.
     */
    val isValid: Boolean

    /**
     * Returns [MutableBuildSystemModule] for modifying the build configuration.
     */
    fun mutate(): MutableBuildSystemModule

    /**
     * Refreshes the build configuration.
     * [needToAvailableArtifacts] is optional parameter. If set, then check that dependencies is available
     */
    fun refresh(
        modalityState: ModalityState = ModalityState.defaultModalityState(),
        onSuccessInSmartMode: Boolean = true,
        needToAvailableArtifacts: Collection<String> = emptyList(),
        onSuccess: () -> Unit = {}
    )

    /**
     * Check if build system module contains [dependency]
     */
    fun hasResolvedDependency(dependency: CandidateDependency): Boolean =
        hasDependency(resolvedDependencies, dependency)

    /**
     * Check if build system module contains [dependency]
     */
    fun hasDeclaredDependency(dependency: CandidateDependency): Boolean =
        hasDependency(declaredDependencies, dependency)

    /**
     * Matches on groupId and artifactId only, so version and scope are ignored.
     */
    private fun hasDependency(
        collection: Collection<DependencyCoordinates>,
        dependency: CandidateDependency
    ): Boolean {
        return collection.any {
            dependency.groupId == it.groupId && dependency.artifactId == it.artifactId
        }
    }

    /**
     * Builds current module using build system and returns promise to notify when build finished.
     */
    fun build(): AsyncPromise<Unit>

    /**
     * Checks if AOT processing is configured in build configuration
     */
    fun isAotConfigured(): Boolean = false

    /**
     * Run AOT processing for executable jar
     */
    fun runAotProcessing() = Unit

    /**
     * Waits for availability artifacts
     */
    fun waitForAvailableArtifacts(needToAvailableArtifacts: Collection<String>): Promise<*> {
        // Always returns this promise; it completes at once for an empty list, otherwise later on
        // a pooled thread.
        val promise = AsyncPromise<Any?>()
        if (needToAvailableArtifacts.isEmpty()) {
            promise.setResult(null)
        } else {
            val dumbService = DumbService.getInstance(project)
            // Jar lookup needs indexes, so polling waits until smart mode before starting.
            dumbService.runWhenSmart {
                getApplication().executeOnPooledThread {
                    var count = 0
                    val maxTries = 3
                    val targetModule = mainModule ?: module
                    // Up to 3 checks with a 1 second sleep after each miss, so about 3 seconds at
                    // most.
                    while (count < maxTries && !targetModule.hasArtifacts(needToAvailableArtifacts)) {
                        try {
                            Thread.sleep(1000)
                        } catch (e: Throwable) {
                            // ignore
                        }
                        // Indexing may restart during the sleep, so wait for smart mode again
                        // before the next check.
                        dumbService.waitForSmartMode()
                        count++
                    }
                    // count reaches maxTries only when every check missed; if the last check
                    // succeeds the loop exits earlier.
                    if (count == maxTries) {
                        promise.setError("Can't find $needToAvailableArtifacts")
                    } else {
                        promise.setResult(null)
                    }
                }
            }
        }
        return promise
    }

    fun Module.hasArtifacts(artifacts: Collection<String>): Boolean {
        // Library lookup reads the project model, so it runs under a read action; an empty list
        // gives true.
        return runReadAction {
            artifacts.all {
                JavaLibraryUtil.hasLibraryJar(this, it)
            }
        }
    }
}
