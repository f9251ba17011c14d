/*
 * Runs Gradle tasks and re-imports the Gradle project through the IntelliJ external-system API. A
 * command-line string is parsed with Gradle's own command-line parser and split three ways. Free
 * words become task names, system properties become VM options, and all other options are rebuilt
 * as script parameters. These go into task execution settings handed to
 * ExternalSystemUtil.runTask. refreshProject queues a Gradle import for the project and lets
 * callers adjust the ImportSpecBuilder first. Every getInstance call builds a new runner that
 * holds only the Project, so runs share no state.
 */
package com.telsaria.ampintellij.buildsystem.task

import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode
import com.intellij.openapi.externalSystem.service.project.ExternalProjectRefreshCallback
import com.intellij.openapi.externalSystem.task.TaskCallback
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import org.gradle.cli.CommandLineParser
import org.jetbrains.plugins.gradle.service.execution.cmd.GradleCommandLineOptionsConverter
import org.jetbrains.plugins.gradle.util.GradleConstants

class GradleTaskRunner private constructor(private val project: Project) {

    companion object {
        fun getInstance(project: Project): GradleTaskRunner {
            return GradleTaskRunner(project)
        }
    }

    /**
     * Executes passed full command line string.
     * e.g. ":id-build-tools:run --args=\"-i ${project.name}\" -Dcuba.newDatasourceUuid=true"
     */
    fun runGradleTask(module: Module, fullCommandLine: String,
                      progressExecutionMode: ProgressExecutionMode = ProgressExecutionMode.NO_PROGRESS_ASYNC,
                      taskCallback: TaskCallback? = null) {
        // Resolves the external project path linked to the module and fails fast with a
        // RuntimeException when the module has none.
        val projectPath = ExternalSystemApiUtil.getExternalProjectPath(module)
                ?: throw RuntimeException("Can't get Gradle project path")

        runGradleTask(projectPath, fullCommandLine, progressExecutionMode, taskCallback)
    }

    /**
     * Executes passed full command line string.
     * e.g. ":id-build-tools:run --args=\"-i ${project.name}\" -Dcuba.newDatasourceUuid=true"
     */
    fun runGradleTask(projectPath: String, fullCommandLine: String,
                      progressExecutionMode: ProgressExecutionMode = ProgressExecutionMode.NO_PROGRESS_ASYNC,
                      taskCallback: TaskCallback? = null) {
        // parse command line arguments
        val gradleCmdParser = CommandLineParser()
        val commandLineConverter = GradleCommandLineOptionsConverter()
        commandLineConverter.configure(gradleCmdParser)
        // The string is first split into separate arguments, respecting quoted parts, before
        // Gradle's parser sees them.
        val parsedCommandLine = gradleCmdParser.parse(ParametersListUtil.parse(fullCommandLine, true))
        // The converter maps each recognised option to its long name with the list of values given
        // for it.
        val optionsMap = commandLineConverter.convert(parsedCommandLine, HashMap<String, List<String>>())

        // System properties are removed from the map so they are not emitted again as script
        // parameters; for example "-Dcuba.newDatasourceUuid=true" gives vmOptions
        // "-Dcuba.newDatasourceUuid=true".
        val systemProperties = optionsMap.remove("system-prop")
        var vmOptions = ""
        if (systemProperties != null) {
            vmOptions = systemProperties.joinToString(separator = " ") { entry -> "-D$entry" }
        }
        val scriptParameters = optionsMap
                .entries
                .joinToString(separator = " ") { entry ->
                    if (entry.value.isNotEmpty()) {
                        // An option given several times repeats its flag once per value, so key
                        // "x" with values ["a", "b"] becomes "--x a --x b", while a valueless
                        // option becomes just "--x".
                        entry.value.joinToString(" ") { "--${entry.key} $it" }
                    } else "--${entry.key}"
                }
        // Arguments that are not options, such as ":id-build-tools:run", are taken as the task
        // names to execute.
        val tasks = parsedCommandLine.extraArguments

        // prepare external system run task settings
        val settings = ExternalSystemTaskExecutionSettings()
        settings.externalProjectPath = projectPath
        settings.taskNames = tasks
        settings.scriptParameters = scriptParameters
        settings.vmOptions = vmOptions
        settings.externalSystemIdString = GradleConstants.SYSTEM_ID.toString()

        // Execution mode and callback are passed through unchanged; with the default
        // NO_PROGRESS_ASYNC mode the call returns before the tasks finish.
        ExternalSystemUtil.runTask(settings, "Run",
                project, GradleConstants.SYSTEM_ID,
                taskCallback, progressExecutionMode)
    }

    /**
     * @param init additional initialization logic can be set here
     * @param callback [ExternalProjectRefreshCallback]
     */
    fun refreshProject(progressExecutionMode: ProgressExecutionMode = ProgressExecutionMode.IN_BACKGROUND_ASYNC,
                       init: ImportSpecBuilder.() -> Unit = {},
                       callback: ExternalProjectRefreshCallback? = null) {

        // The import is queued rather than run inline, so this method returns at once and the
        // callback fires later.
        ExternalSystemUtil.invokeLater(project) {

            val importSpecBuilder = ImportSpecBuilder(project, GradleConstants.SYSTEM_ID)
                    .callback(callback)
                    .use(progressExecutionMode)

            // init runs after the callback and progress mode are set, so it can override either
            // before the spec is built.
            importSpecBuilder.init()

            ExternalSystemUtil.refreshProjects(importSpecBuilder.build())
        }
    }
}
