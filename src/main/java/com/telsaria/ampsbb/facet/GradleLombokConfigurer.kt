/*
 * Adds Lombok to a Gradle build module as two declared dependencies, one compile-only and one
 * annotation processor. When MapStruct is already declared, it also adds the Lombok–MapStruct
 * binding as an annotation processor.
 */
package com.telsaria.ampsbb.facet

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.dependency.gradle.model.GradleDependencyScope
import com.telsaria.ampsbb.facet.lombok.LombokConfigurer
import com.telsaria.ampsbb.model.dependency.DeclaredDependencyModel
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule

class GradleLombokConfigurer : LombokConfigurer {
    override fun run(buildSystem: MutableBuildSystemModule) {
        val lombokDependency = CandidateDependencies.Misc.lombok
        val compileLombok = DeclaredDependencyModel(
            lombokDependency.groupId,
            lombokDependency.artifactId,
            lombokDependency.version,
            GradleDependencyScope.COMPILE_ONLY
        )
        // The processor entry is a copy with only the scope changed, so both entries share group,
        // artifact and version.
        val processorLombok = compileLombok.copy(scope = GradleDependencyScope.ANNOTATION_PROCESSOR)

        buildSystem.declaredDependencies += listOf(compileLombok, processorLombok)

        // The binding is added only in the annotation-processor scope, with no compile-only
        // counterpart.
        if (buildSystem.hasDeclaredDependency(CandidateDependencies.Misc.mapstruct)) {
            val lombokMapstructBindingDependency = CandidateDependencies.Misc.lombokMapstructBinding
            val lombokMapstructBindingProcessor = DeclaredDependencyModel(
                lombokMapstructBindingDependency.groupId,
                lombokMapstructBindingDependency.artifactId,
                lombokMapstructBindingDependency.version,
                GradleDependencyScope.ANNOTATION_PROCESSOR
            )
            buildSystem.declaredDependencies += listOf(lombokMapstructBindingProcessor)
        }
    }
}
