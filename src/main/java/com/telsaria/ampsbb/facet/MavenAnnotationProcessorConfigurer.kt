/*
 * Adds a dependency to the annotation processor paths of the Maven compiler plugin. The addFirst
 * hook supplies the placement flag, so a subclass can change it.
 */
package com.telsaria.ampsbb.facet

import com.telsaria.ampsbb.dependency.maven.model.MavenPlugins
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.project.Project

open class MavenAnnotationProcessorConfigurer(project: Project) : MavenConfigurer(project) {

    /**
     * Read on every addAnnotationProcessor call and passed unchanged to addPathTagIfNotExists; a
     * subclass overrides it to return true for its processor.
     */
    open fun addFirst(): Boolean = false

    fun addAnnotationProcessor(buildSystem: MutableBuildSystemModule, dependency: CandidateDependency) {
        buildSystem.pom {
            build {
                plugins {
                    plugin(MavenPlugins.compile) {
                        configuration {
                            annotationProcessorPaths {
                                addPathTagIfNotExists(dependency, addFirst())
                            }
                        }
                    }
                }
            }
        }
    }
}
