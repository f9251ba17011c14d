/*
 * Runs inside Gradle as a tooling model builder and gathers one project's resolved module
 * dependencies and properties. canBuild accepts only the fully qualified name of
 * GradleProjectModel. buildAll then resolves every resolvable configuration and keeps only
 * artifacts that come from module components. It packs those coordinates, the project name, the
 * build file path and the stringified properties into a serializable GradleProjectModelImpl. If
 * building throws, getErrorMessageBuilder supplies the message that is reported.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import org.gradle.api.Project
import org.gradle.api.artifacts.ResolvedArtifact
import org.gradle.api.artifacts.component.ModuleComponentIdentifier
import org.jetbrains.plugins.gradle.tooling.ErrorMessageBuilder
import org.jetbrains.plugins.gradle.tooling.ModelBuilderService

class GradleProjectModelBuilder : ModelBuilderService {

    override fun buildAll(modelName: String, project: Project): Any {
        val resolvedConfigurationDependencies =
                project.configurations.filter { it.isCanBeResolved }
                        .flatMap {
                            // A configuration whose resolution reports errors or throws adds no
                            // artifacts, so one broken configuration does not abort the whole
                            // model.
                            try {
                                val resolvedConfiguration = it.resolvedConfiguration
                                if (resolvedConfiguration.hasError()) {
                                    emptyList()
                                } else {
                                    resolvedConfiguration.resolvedArtifacts
                                }
                            } catch (e: Exception) {
                                emptyList<ResolvedArtifact>()
                            }
                        }.mapNotNull {
                            // Artifacts whose component is not a module, for example another
                            // project in the same build, fail this cast and are dropped.
                            val moduleComponentIdentifier = it.id.componentIdentifier as? ModuleComponentIdentifier

                            if (moduleComponentIdentifier == null) {
                                null
                            } else {
                                GradleResolvedDependencyImpl(
                                        moduleComponentIdentifier.moduleIdentifier.group,
                                        moduleComponentIdentifier.moduleIdentifier.name,
                                        moduleComponentIdentifier.version
                                )
                            }
                        }.toSet().toList()

        // Values are converted with toString, and a null value stays null.
        val extProperties = project.properties
                .map { GradlePropertyImpl(it.key, it.value?.toString()) }

        return GradleProjectModelImpl(
                project.name,
                project.buildFile.path,
                resolvedConfigurationDependencies,
                extProperties
        )
    }

    override fun getErrorMessageBuilder(project: Project, e: Exception): ErrorMessageBuilder {
        return ErrorMessageBuilder
                .create(project, e, "Project resolve errors")
                .withDescription("Unable to resolve project")
    }

    override fun canBuild(modelName: String): Boolean =
            GradleProjectModel::class.java.name == modelName


}
