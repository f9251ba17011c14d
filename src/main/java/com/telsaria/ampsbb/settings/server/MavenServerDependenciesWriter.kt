/*
 * Brings a Maven pom's Spring Boot dependencies in line with the chosen embedded server by editing
 * IntelliJ's DOM model of the pom. The commit finds the web starter (adding it if absent), then
 * adds or removes a Tomcat exclusion on it. It then removes declared starters of the other servers
 * and adds the selected one. Reads happen inside read actions, and each edit runs in its own
 * project.write block.
 */
package com.telsaria.ampsbb.settings.server

import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.dependency.maven.model.MavenBuildSystemModule
import com.telsaria.ampsbb.dependency.maven.model.MavenDeclaredDependencyPom
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.dom.model.MavenDomDependency
import org.jetbrains.idea.maven.dom.model.MavenDomExclusion
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel

class MavenServerDependenciesWriter : ServerDependenciesWriter {

    override fun commit(buildSystemModule: BuildSystemModule, serverSettingsModel: ServerSettingsModel, springBootVersion: SpringVersion?) {
        // The cast throws ClassCastException for any module that is not a MavenBuildSystemModule.
        buildSystemModule as MavenBuildSystemModule
        val project = buildSystemModule.project

        // If no DOM model exists for the pom file, the method returns before making any edit.
        val model = runReadAction {
            MavenDomUtil.getMavenDomProjectModel(project, buildSystemModule.mavenProject.file)
        } ?: return

        val dependencies = buildSystemModule.declaredDependencies.filterIsInstance<MavenDeclaredDependencyPom>()

        // Either web starter artifact id matches, whatever the Boot version, so an existing
        // starter is reused rather than duplicated.
        var webStarterDependency: MavenDomDependency? =
            dependencies.firstOrNull {
                    it.groupId == "org.springframework.boot" &&
                            (it.artifactId == CandidateDependencies.Spring.webMvc.artifactId ||
                                    it.artifactId == CandidateDependencies.Spring.webMvc_boot4.artifactId)
                }?.domDependency

        if (webStarterDependency == null) {
            webStarterDependency = createStarterWebDependency(project, model, springBootVersion)
        }

        // The exclusion list is read under a read action, and the later write blocks act on this
        // snapshot.
        val tomcatExclusions = runReadAction {
            webStarterDependency.exclusions.exclusions.filter { it.artifactId.value == ServerType.Tomcat.artifactId }
        }

        // Tomcat comes from the web starter itself, so selecting it only removes the exclusions.
        // Any other choice, Disabled included, adds one exclusion, and only when none exists yet.
        if (serverSettingsModel.serverType == ServerType.Tomcat) {
            if (tomcatExclusions.isNotEmpty()) {
                project.write {
                    tomcatExclusions.forEach { it.undefine() }
                }
            }
        } else {
            val isTomcatExcluded = tomcatExclusions.isNotEmpty()
            if (!isTomcatExcluded) {
                project.write {
                    webStarterDependency.exclusions.addExclusion().apply {
                        groupId.value = "org.springframework.boot"
                        artifactId.value = ServerType.Tomcat.artifactId
                    }
                }
            }
        }

        // Declared dependencies of every server other than the selected one are removed
        val serverDependencies = sequenceOf(ServerType.Jetty, ServerType.Undertow, ServerType.Tomcat)
            .filter { it != serverSettingsModel.serverType }
            .flatMap { t -> dependencies.filter { it.artifactId == t.artifactId } }

        // For example, with Jetty selected, any declared Undertow or Tomcat dependency is
        // undefined and Jetty's is kept.
        if (serverDependencies.any()) {
            project.write {
                serverDependencies.forEach { it.domDependency.undefine() }
            }
        }

        val type = serverSettingsModel.serverType
        // For Undertow, when it is not already declared, this adds the org.springframework.boot
        // group with Undertow's artifact id and no version element.
        if (type != ServerType.Disabled && type != ServerType.Tomcat) {
            val isIncluded = dependencies.any { it.artifactId == type.artifactId }
            if (!isIncluded) {
                project.write {
                    model.dependencies.addDependency().apply {
                        groupId.value = "org.springframework.boot"
                        artifactId.value = type.artifactId
                    }
                }
            }
        }
    }

    /**
     * Returns the newly added element so that commit can edit its exclusions straight away.
     */
    private fun createStarterWebDependency(project: Project, model: MavenDomProjectModel, springBootVersion: SpringVersion?): MavenDomDependency {
        return project.write {
            model.dependencies.addDependency().apply {
                artifactId.value = getWebMvcArtifactId(springBootVersion)
                groupId.value = "org.springframework.boot"
            }
        }
    }
}
