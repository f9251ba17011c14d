/*
 * Adds Lombok to a Maven module. It records Lombok as a declared dependency, then, inside a
 * project write action, excludes it from the Spring Boot plugin configuration and registers it as
 * an annotation processor. When MapStruct is already declared, the Lombok–MapStruct binding
 * processor is registered before Lombok. The pom edits go through the pom DSL and the inherited
 * MavenAnnotationProcessorConfigurer helpers.
 */
package com.telsaria.ampsbb.facet.lombok

import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.dependency.maven.model.MavenPlugins
import com.telsaria.ampsbb.facet.MavenAnnotationProcessorConfigurer
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.DeclaredDependencyModel
import com.telsaria.ampsbb.model.dependency.DependencyScope
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.project.Project

class MavenLombokConfigurer(project: Project) : MavenAnnotationProcessorConfigurer(project), LombokConfigurer {

    override fun run(buildSystem: MutableBuildSystemModule) {
        val lombok = CandidateDependencies.Misc.lombok
        // If Lombok is already declared, nothing changes, so a repeated run leaves the pom
        // untouched.
        if (buildSystem.hasDeclaredDependency(lombok)) {
            return
        }

        // Decides whether the binding processor is needed later in the write action.
        val hasMapstruct = buildSystem.hasDeclaredDependency(CandidateDependencies.Misc.mapstruct)
        addDeclaredDependency(buildSystem, lombok)

        buildSystem.project.write {
            // Exclude Lombok from the Spring Boot plugin configuration
            buildSystem.pom {
                build {
                    plugins {
                        findPlugin(MavenPlugins.springBoot) {
                            configuration {
                                excludes {
                                    addExcludeIfNotExists(lombok)
                                }
                            }
                        }
                    }
                }
            }
            
            // The binding is added before the Lombok processor itself.
            if (hasMapstruct) {
                addAnnotationProcessor(buildSystem, CandidateDependencies.Misc.lombokMapstructBinding)
            }

            addAnnotationProcessor(buildSystem, lombok)
        }
    }

    /**
     * Returns true, whereas the MapStruct configurer keeps the inherited value.
     */
    override fun addFirst(): Boolean {
        return true
    }

    private fun addDeclaredDependency(buildSystem: MutableBuildSystemModule, lombok: CandidateDependency) {
        val lombokModel = DeclaredDependencyModel(lombok.groupId, lombok.artifactId, lombok.version, DependencyScope("", true))
        buildSystem.declaredDependencies.add(lombokModel)
    }
}
