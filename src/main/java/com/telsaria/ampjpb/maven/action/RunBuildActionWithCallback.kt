/*
 * Runs the Maven goals selected in the action's data context as a run configuration, and attaches
 * a CallbackProcessListener so the run's start and end are published on the project message bus.
 * actionPerformed always calls checkOrPerform with perform set to true. With perform false, the
 * method only checks that goals, a project and a Maven project are present.
 */
package com.telsaria.ampjpb.maven.action

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Disposer
import org.jetbrains.idea.maven.execution.MavenRunConfigurationType
import org.jetbrains.idea.maven.execution.MavenRunnerParameters
import org.jetbrains.idea.maven.project.actions.RunBuildAction
import org.jetbrains.idea.maven.utils.MavenDataKeys
import org.jetbrains.idea.maven.utils.actions.MavenActionUtil

class RunBuildActionWithCallback : RunBuildAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val context = e.dataContext
        checkOrPerform(context, true)
    }

    /**
     * Returns false when no goals are selected or the project, Maven project or projects manager
     * is missing, and true once the run is started or, in check mode, when it could be started.
     */
    private fun checkOrPerform(context: DataContext, perform: Boolean): Boolean {
        val names = MavenDataKeys.MAVEN_GOALS.getData(context)
        if (names != null && !names.isEmpty()) {
            val project = MavenActionUtil.getProject(context) ?: return false
            val mavenProject = MavenActionUtil.getMavenProject(context) ?: return false
            if (!perform) {
                return true
            } else {
                val manager = MavenActionUtil.getProjectsManager(context) ?: return false
                val states = manager.explicitProfiles
                // Builds the run from the Maven project's directory and POM file name, plus the
                // manager's explicitly enabled and disabled profiles.
                val params = MavenRunnerParameters(true, mavenProject.directory, mavenProject.file.name, names, states.enabledProfiles, states.disabledProfiles)
                MavenRunConfigurationType.runConfiguration(project, params) { config ->
                    val handler = config.processHandler
                    // Each run gets a fresh disposable that scopes its listener, and the listener
                    // disposes it when the process terminates.
                    Disposer.newDisposable("MavenRunBuildActionWithCallback").also { disposable ->
                        handler?.addProcessListener(CallbackProcessListener(names, disposable, project), disposable)
                    }
                }
                return true
            }
        } else {
            return false
        }
    }
}
