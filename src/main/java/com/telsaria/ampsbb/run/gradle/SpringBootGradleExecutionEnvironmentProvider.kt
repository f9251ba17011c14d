/*
 * Claims Gradle run tasks whose run profile is a SpringBootRunConfiguration and returns a null
 * execution environment for every project, task and executor it is given. A null task, or a task
 * whose profile has another type, is not applicable.
 */
package com.telsaria.ampsbb.run.gradle

import com.telsaria.ampsbb.run.SpringBootRunConfiguration
import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.task.ExecuteRunConfigurationTask
import org.jetbrains.plugins.gradle.execution.build.GradleExecutionEnvironmentProvider

class SpringBootGradleExecutionEnvironmentProvider : GradleExecutionEnvironmentProvider {

    override fun isApplicable(task: ExecuteRunConfigurationTask?): Boolean =
            task?.runProfile is SpringBootRunConfiguration

    override fun createExecutionEnvironment(
        project: Project?,
        task: ExecuteRunConfigurationTask?,
        executor: Executor?
    ): ExecutionEnvironment? {
        return null
    }

}
