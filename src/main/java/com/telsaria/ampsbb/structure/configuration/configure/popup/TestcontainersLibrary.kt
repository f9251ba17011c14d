/*
 * Detects which Testcontainers libraries a module's build system has resolved and gives each one a
 * display name. findInstalledLibraries caches its list per module, so repeated calls reuse it
 * until the library modification tracker changes.
 */
package com.telsaria.ampsbb.structure.configuration.configure.popup

import com.telsaria.ampintellij.backend.LibraryModificationTracker
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

enum class TestcontainersLibrary {
    TestContainers,
    PostgresTestcontainers;

    /**
     * Readable names used wherever the constant is shown as text.
     */
    override fun toString(): String {
        return when (this) {
            TestcontainersLibrary.TestContainers -> "Testcontainers"
            TestcontainersLibrary.PostgresTestcontainers -> "Testcontainers for Postgres"
            else -> super.toString()
        }
    }

    companion object {

        fun findInstalledLibraries(module: Module): List<TestcontainersLibrary> {
            // The cached list depends only on the library tracker, and it may hold none, one or
            // both libraries.
            return CachedValuesManager.getManager(module.project).getCachedValue(module) {
                val libraries = mutableListOf<TestcontainersLibrary>()
                val project = module.project
                val libraryTracker = LibraryModificationTracker.getInstance(project)
                // A module without a build system yields an empty list, still tied to the tracker
                // so it is rechecked after library changes.
                val buildSystem = BuildSystemModuleProvider.getBuildSystemModule(module)
                    ?: return@getCachedValue CachedValueProvider.Result.create(libraries, libraryTracker)

                // Dependency queries run inside a read action because they read project model
                // state.
                runReadAction {
                    // Either the Spring Boot or the JUnit Testcontainers dependency counts as core
                    // Testcontainers.
                    if (buildSystem.hasResolvedDependency(CandidateDependencies.Testcontainers.springBootTestContainers)
                        || buildSystem.hasResolvedDependency(CandidateDependencies.Testcontainers.junitTestContainers)
                    ) {
                        libraries.add(TestContainers)
                    }
                    if (buildSystem.hasResolvedDependency(CandidateDependencies.Testcontainers.postgresqlTestContainers)) {
                        libraries.add(PostgresTestcontainers)
                    }
                    // The read action returns this result, which becomes the cached value.
                    CachedValueProvider.Result.create(libraries, libraryTracker)
                }
            }

        }
    }
}
