/*
 * Adds MapStruct to a Maven module. It records the dependency as declared, then, in a project
 * write action, configures either the Kotlin Maven plugins or the Java annotation processors,
 * depending on whether the project supports Kotlin. An existing MapStruct declaration stops it
 * early, so it changes a module at most once.
 */
package com.telsaria.ampsbb.facet.mapstruct

import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.KotlinMavenPluginsConfigurer
import com.telsaria.ampsbb.facet.MavenAnnotationProcessorConfigurer
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.DeclaredDependencyModel
import com.telsaria.ampsbb.model.dependency.DependencyScope
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.project.Project

class MavenMapstructConfigurer(private val project: Project) : MavenAnnotationProcessorConfigurer(project), MapstructConfigurer {

    override fun run(buildSystem: MutableBuildSystemModule) {
        val mapstruct = CandidateDependencies.Misc.mapstruct
        // Stops before any change when MapStruct is already declared, so no processor is added
        // twice.
        if (buildSystem.hasDeclaredDependency(mapstruct)) {
            return
        }
        addDeclaredDependency(buildSystem, mapstruct)

        project.write {
            // Kotlin projects hand all plugin setup to KotlinMavenPluginsConfigurer instead of
            // adding processors here.
            if (HProjectUtils.isKotlinSupport(project)) {
                addForKotlinProject(buildSystem)
            } else {
                addForJavaProject(buildSystem)
            }
        }
    }

    private fun addDeclaredDependency(buildSystem: MutableBuildSystemModule, dependency: CandidateDependency) {
        val mapstructModel = DeclaredDependencyModel(dependency.groupId, dependency.artifactId, dependency.version, DependencyScope("", true))
        buildSystem.declaredDependencies.add(mapstructModel)
    }

    private fun addForKotlinProject(buildSystem: MutableBuildSystemModule) {
        KotlinMavenPluginsConfigurer(project).configurePlugins(buildSystem)
    }

    private fun addForJavaProject(buildSystem: MutableBuildSystemModule) {
        // With Lombok declared, the order is binding, then Lombok, then the MapStruct processor;
        // without Lombok, only the MapStruct processor is added.
        if (buildSystem.hasDeclaredDependency(CandidateDependencies.Misc.lombok)) {
            addAnnotationProcessor(buildSystem, CandidateDependencies.Misc.lombokMapstructBinding)
            addAnnotationProcessor(buildSystem, CandidateDependencies.Misc.lombok)
        }

        addAnnotationProcessor(buildSystem, CandidateDependencies.Misc.mapstructProcessor)
    }
}
