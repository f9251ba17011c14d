/*
 * Turns IDE modules that Maven knows about into BuildProject records tagged as MAVEN. For each
 * module, findBuildProjects looks up its Maven project through the project's MavenProjectsManager
 * under a read action. Modules with no Maven project, or whose lookup throws, are dropped. Each
 * remaining module and Maven project pair is then mapped to a BuildProject.
 */
package com.telsaria.ampintellij.buildsystem.maven

import com.telsaria.ampintellij.buildsystem.BuildProject
import com.telsaria.ampintellij.buildsystem.BuildProjectProvider
import com.telsaria.ampintellij.buildsystem.BuildSystemType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsManager

class MavenBuildProjectProvider : BuildProjectProvider {

    override fun findBuildProjects(project: Project, modules: List<Module>): List<BuildProject> {
        val mavenProjectsManager = MavenProjectsManager.getInstance(project)
        return modules
                .mapNotNull { getMavenProject(mavenProjectsManager, it) }
                .map { it.toBuildProject() }
    }

    private fun getMavenProject(mavenProjectsManager: MavenProjectsManager, module: Module): MavenProjectEntry? {
        return runCatching {
            // The lookup runs inside a read action, so the Maven project model is read with read
            // access held.
            val mavenProject = ApplicationManager.getApplication().runReadAction(Computable {
                mavenProjectsManager.findProject(module)
            })
            if (mavenProject != null) MavenProjectEntry(mavenProject, module) else null
        }.onFailure {
            Logger.getInstance(MavenBuildProjectProvider::class.java)
                    .warn("Error finding Maven project for module ${module.name}")
        }.getOrNull()
    }

    private fun MavenProjectEntry.toBuildProject(): BuildProject {
        // The display name falls back to the module name when Maven reports none, and the fourth
        // argument is always null here.
        return BuildProject(
                mavenProject.name ?: module.name,
                module,
                mavenProject.file,
                null,
                BuildSystemType.MAVEN
        )
    }

    private data class MavenProjectEntry(val mavenProject: MavenProject, val module: Module)
}
