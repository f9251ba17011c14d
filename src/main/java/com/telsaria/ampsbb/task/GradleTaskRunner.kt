/*
 * Runs Gradle tasks and project refreshes through the IDE's external-system API, starting from one
 * command-line string. A task run starts either from a module, whose linked Gradle project path is
 * looked up, or from that path directly. The string is parsed with Gradle's own option parser and
 * split into task names, JVM options and script parameters before it is handed to the task runner.
 * Refreshes are queued on the project, and the caller can adjust the import spec before it is
 * built.
 */
package com.telsaria.ampsbb.task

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

class GradleTaskRunner(private val project: Project) {

    fun runGradleTask(
        module: Module,
        fullCommandLine: String,
        progressExecutionMode: ProgressExecutionMode = ProgressExecutionMode.NO_PROGRESS_ASYNC,
        taskCallback: TaskCallback? = null
    ) {
        // When the module is not linked to an external project, this throws a RuntimeException and
        // runs nothing.
        val projectPath = ExternalSystemApiUtil.getExternalProjectPath(module)
                ?: throw RuntimeException("Can't get Gradle project path")

        runGradleTask(projectPath, fullCommandLine, progressExecutionMode, taskCallback)
    }

    fun runGradleTask(
        projectPath: String,
        fullCommandLine: String,
        progressExecutionMode: ProgressExecutionMode = ProgressExecutionMode.NO_PROGRESS_ASYNC,
        taskCallback: TaskCallback? = null
    ) {
        val gradleCmdParser = CommandLineParser()
        val commandLineConverter = GradleCommandLineOptionsConverter()
        // The converter registers Gradle's known options on the parser, so options are recognized
        // and the words that are not options are left as extra arguments.
        commandLineConverter.configure(gradleCmdParser)

        val parsedCommandLine = gradleCmdParser.parse(ParametersListUtil.parse(fullCommandLine, true))

        val optionsMap = commandLineConverter.convert(parsedCommandLine, HashMap<String, List<String>>()) as MutableMap<String, List<String>>

        // System properties become JVM options, the remaining options become script parameters
        val systemProperties = optionsMap.remove("system-prop")
        // Each system-property value gets a -D prefix, so the values a=1 and b=2 give "-Da=1
        // -Db=2"; with none, the JVM options are empty.
        val vmOptions = systemProperties?.joinToString(" ") { "-D" + it } ?: ""

        val scriptParameters = optionsMap.entries.joinToString(" ") {
            val longOptionName = it.key
            val values = it.value
            // An option with values repeats its name once per value, so x with [a, b] gives "--x a
            // --x b"; an option with no values is emitted bare.
            if (values.isNotEmpty()) values.joinToString(" ") { "--$longOptionName $it" } else "--$longOptionName"
        }

        // Words the parser did not take as options, such as clean and build, become the task
        // names.
        val tasks = parsedCommandLine.extraArguments

        val settings = ExternalSystemTaskExecutionSettings()
        settings.externalProjectPath = projectPath
        settings.taskNames = tasks
        settings.scriptParameters = scriptParameters
        settings.vmOptions = vmOptions
        settings.externalSystemIdString = GradleConstants.SYSTEM_ID.toString()

        ExternalSystemUtil.runTask(settings, "Run", project, GradleConstants.SYSTEM_ID, taskCallback, progressExecutionMode)
    }


    fun refreshProject(
            progressExecutionMode: ProgressExecutionMode = ProgressExecutionMode.IN_BACKGROUND_ASYNC,
            init: ImportSpecBuilder.() -> Unit = {},
            callback: ExternalProjectRefreshCallback? = null) {

        ExternalSystemUtil.invokeLater(project) {
            val builder =
                    ImportSpecBuilder(project, GradleConstants.SYSTEM_ID)
                            .callback(callback)
                            .use(progressExecutionMode)
            // The caller's init runs after the callback and progress mode are set, so it can
            // override them before the spec is built.
            init(builder)
            ExternalSystemUtil.refreshProjects(builder.build())
        }
    }
}
