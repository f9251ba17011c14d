/*
 * Adds Testcontainers dependencies to the build system for the libraries chosen in the list, then
 * reports what was added once the build system has refreshed. doConfigure is the entry point:
 * configureLibraries queues the dependency additions, and the notification is registered to run
 * only after the refresh that follows them.
 */
package com.telsaria.ampsbb.facet.testcontainers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.structure.configuration.configure.popup.TestcontainersLibrary

class TestcontainersLibraryConfigurer(private val libraries: List<TestcontainersLibrary>,
                                      hModule: HModule, parent: SpringModuleConfigurer? = null) :
        SpringModuleConfigurer(hModule, parent) {

    override fun doConfigure() {
        configureLibraries()
        // The notification is deferred rather than shown here, so it appears only after the build
        // system has refreshed with the new dependencies.
        doAfterBuildSystemRefresh(this::showSuccessNotification)
    }

    private fun configureLibraries() {
        // A Postgres selection needs the shared Spring Boot and JUnit Testcontainers dependencies
        // as well as the PostgreSQL module.
        if (libraries.contains(TestcontainersLibrary.PostgresTestcontainers)) {
            addTestContainersLibrary()
            buildSystem.addDependency(CandidateDependencies.Testcontainers.postgresqlTestContainers)
        }

        // If both entries are selected, addTestContainersLibrary runs a second time; each add
        // inside it is guarded by a resolved-dependency check.
        if (libraries.contains(TestcontainersLibrary.TestContainers)) {
            addTestContainersLibrary()
        }
    }

    private fun addTestContainersLibrary() {
        if (!buildSystem.hasResolvedDependency(CandidateDependencies.Testcontainers.springBootTestContainers)) {
            buildSystem.addDependency(CandidateDependencies.Testcontainers.springBootTestContainers)
        }

        if (!buildSystem.hasResolvedDependency(CandidateDependencies.Testcontainers.junitTestContainers)) {
            buildSystem.addDependency(CandidateDependencies.Testcontainers.junitTestContainers)
        }
    }

    private fun showSuccessNotification() {
        // With two libraries, joinToString separates them with ", " and the message becomes
        // "<first>, <second> libraries have been added to the project."
        val message = if (libraries.size > 1) {
            libraries.joinToString() + " libraries have been added to the project."
        } else if (libraries.size == 1) {
            "The " + libraries[0] + " library has been added to the project."
        } else {
            // An empty selection shows no notification at all.
            return
        }
        HNotificationManager.getInstance(project).showNotification(message)
    }
}
