/*
 * Refreshes data sources after a Flyway or Liquibase Maven goal finishes, but only when the exit
 * code is not -1 and HProjectUtils.isUltimate() returns true.
 */
package com.telsaria.ampjpb.maven

import com.telsaria.ampjpb.config.DataSourceUpdater
import com.telsaria.ampjpb.maven.action.TaskExecutionDescriptor
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project

/**
 * Synchronizes data source if update task has been run.
 */
class MavenSyncAfterUpdateListener(val project: Project) : MavenTaskListener {

    companion object {
        val UPDATE_TASKS_NAMES = listOf(":update", ":migrate", ":clean")
    }

    override fun taskStarted(goals: List<String>) {}

    override fun taskEnded(descriptor: TaskExecutionDescriptor) {
        if (descriptor.exitCode != -1 && HProjectUtils.isUltimate()) {
            // A goal counts when it has one of the plugin prefixes and one of the listed suffixes:
            // org.liquibase:liquibase-maven-plugin:update matches, but the same plugin with
            // :status does not.
            val isUpdateTask = descriptor.goals.any { goal ->
                (goal.startsWith("org.flywaydb:flyway-maven-plugin") || goal.startsWith("org.liquibase:liquibase-maven-plugin"))
                    && UPDATE_TASKS_NAMES.any {
                    goal.endsWith(it)
                }
            }
            if (isUpdateTask) {
                DataSourceUpdater.getInstance(project)?.updateDataSources()
            }
        }
    }
}
