/*
 * Reacts to the end of a Maven import by broadcasting three project notifications: Spring Boot
 * module detection, a tree structure update and an after-sync signal. The imported projects and
 * new modules are not inspected.
 */
package com.telsaria.ampsbb.maven

import com.telsaria.ampsbb.listener.ProjectSyncListener
import com.telsaria.ampsbb.model.dependency.SpringBootDetectedListener
import com.telsaria.ampsbb.structure.TreeStructureListener
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import org.jetbrains.idea.maven.project.MavenImportListener
import org.jetbrains.idea.maven.project.MavenProject

class MavenDependencyUpdateListener(private val project: Project) : MavenImportListener {
    override fun importFinished(importedProjects: MutableCollection<MavenProject>, newModules: MutableList<Module>) {
        // smartInvokeLater runs the block on the UI thread once indexing is over, so subscribers
        // can use indexes.
        DumbService.getInstance(project).smartInvokeLater {
            project.messageBus.apply {
                // Each syncPublisher call delivers synchronously, so subscribers receive these
                // three notifications in this order.
                syncPublisher(SpringBootDetectedListener.TOPIC).onSpringBootModuleDetected()
                syncPublisher(TreeStructureListener.TOPIC).updateStructure()
                syncPublisher(ProjectSyncListener.TOPIC).afterSync()
            }
        }
    }
}
