/*
 * Starts Maven goals for a module from a command-line string, and lists the goals that the
 * project's modules can run. runTask works out the POM location and working directory, splits the
 * string into parameters with parseCommandLine, and adds the manager's explicitly enabled and
 * disabled profiles. It then defers the launch to runMavenConfiguration, which turns the process
 * exit code into the caller's success or failure callback. getAllTasks reads goals from plugin
 * descriptors in the local repository.
 */
package com.telsaria.ampsbb.task

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.actions.runAnything.activity.RunAnythingCommandLineProvider
import com.intellij.openapi.externalSystem.task.TaskCallback
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.execution.ParametersListUtil
import org.jetbrains.idea.maven.execution.MavenRunConfigurationType
import org.jetbrains.idea.maven.execution.MavenRunnerParameters
import org.jetbrains.idea.maven.model.MavenConstants
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.idea.maven.utils.MavenArtifactUtil

class MavenTaskRunner(val module: Module) {
    private val project = module.project

    fun runTask(buildFile: VirtualFile?, fullCommandLine: String, callback: TaskCallback?) {
        // Nothing runs and no callback fires when the Maven manager has not been created yet, or,
        // below, when the module has no Maven project.
        val projectsManager = MavenProjectsManager.getInstanceIfCreated(project) ?: return
        val workingDirPath: String
        val buildFilePath: String
        // Without an explicit build file, the module's Maven project directory is the working
        // directory and only the POM's file name is passed; otherwise the file's parent folder and
        // its full path are used.
        if (buildFile == null) {
            val mavenProject = projectsManager.findProject(module) ?: return
            workingDirPath = mavenProject.directory
            buildFilePath = mavenProject.file.name
        } else {
            workingDirPath = buildFile.parent.path
            buildFilePath = buildFile.path
        }
        val explicitProfiles = projectsManager.explicitProfiles
        val commandLine = parseCommandLine(fullCommandLine)
        val params = MavenRunnerParameters(
            true,
            workingDirPath,
            buildFilePath,
            commandLine.parameters,
            explicitProfiles.enabledProfiles,
            explicitProfiles.disabledProfiles
        )
        ExternalSystemUtil.invokeLater(project) {
            runMavenConfiguration(project, params, callback)
        }
    }

    fun getAllTasks(): Set<String> {
        val projectsManager = MavenProjectsManager.getInstance(project)
        val localRepository = projectsManager.repositoryPath
        // Modules without a Maven project and plugins whose descriptor cannot be read are skipped.
        // The basic lifecycle phases are always added, and the set keeps a goal only once when
        // several modules share it.
        return ModuleManager.getInstance(project).modules
            .asSequence()
            .mapNotNull { projectsManager.findProject(it) }
            .flatMap { mavenProject ->
                mavenProject.declaredPlugins.asSequence()
                    .mapNotNull { MavenArtifactUtil.readPluginInfo(localRepository, it.mavenId) }
                    .flatMap { it.mojos }
                    .map { it.goal }
            }
            .plus(MavenConstants.BASIC_PHASES)
            .toSet()
    }

    private fun parseCommandLine(commandLine: String): RunAnythingCommandLineProvider.CommandLine {
        val helpCommand = "mvn"
        val parameters = ParametersListUtil.parse(commandLine, true, true, true)
        // The last token is treated as the one being completed, so for "clean install" the prefix
        // is "clean" and the completed parameters are just [clean]; runTask only uses the full
        // list [clean, install]. An empty string gives an empty prefix and an empty token.
        val toComplete = parameters.lastOrNull() ?: ""
        val prefix = commandLine.removeSuffix(toComplete).trim()
        return RunAnythingCommandLineProvider.CommandLine(
            parameters.filter { it.isNotEmpty() },
            parameters.dropLast(1).filter { it.isNotEmpty() },
            helpCommand,
            commandLine.trim(),
            prefix,
            toComplete
        )
    }

    private fun runMavenConfiguration(project: Project, params: MavenRunnerParameters, callback: TaskCallback?) {
        // The runner callback is built only when the caller passed one, and it hooks the process
        // handler of the started run.
        val configurationCallback = if (callback != null)
            ProgramRunner.Callback { descriptor: RunContentDescriptor ->
                val processHandler = descriptor.processHandler
                processHandler?.addProcessListener(object : ProcessAdapter() {
                    override fun processTerminated(event: ProcessEvent) {
                        // Exit code 0 reports success; any other code reports failure.
                        if (event.exitCode == 0) {
                            callback.onSuccess()
                        } else {
                            callback.onFailure()
                        }
                    }
                })
            }
        else
            null

        MavenRunConfigurationType.runConfiguration(
            project,
            params,
            null,
            null,
            configurationCallback,
            false
        )
    }
}
