/*
 * Adds MapStruct to a Gradle module's declared dependencies, choosing Kotlin or Java wiring from
 * whether the project has Kotlin support. A lazy sequence yields candidate dependencies from one
 * of two builders. Candidates whose group and artifact are already declared are filtered out, and
 * the rest are appended at the end of run. Kotlin projects also get the kapt plugin, versioned
 * from the module's kotlin.version property.
 */
package com.telsaria.ampsbb.facet

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.dependency.gradle.model.GradleDependencyScope
import com.telsaria.ampsbb.facet.mapstruct.MapstructConfigurer
import com.telsaria.ampsbb.model.dependency.AliasKt
import com.telsaria.ampsbb.model.dependency.DeclaredDependencyModel
import com.telsaria.ampsbb.model.dependency.DeclaredPlugin
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import kotlin.sequences.SequenceScope
import kotlin.sequences.sequence

internal class GradleMapstructConfigurer : MapstructConfigurer {

    override fun run(buildSystem: MutableBuildSystemModule) {
        val project = buildSystem.project
        val isKotlinProject = HProjectUtils.isKotlinSupport(project)

        // Built with sequence{}, so neither builder body runs here; they run only when the
        // sequence is consumed by the append at the end of run.
        val requiredDependencies = sequence {
            if (isKotlinProject) {
                buildKotlinDependencies()
            } else {
                buildJavaDependencies(buildSystem)
            }
        }

        // To avoid duplicate definitions, skip dependencies that are already declared
        val missingDependencies = requiredDependencies
            .filter { toDeclare ->
                buildSystem.declaredDependencies
                    .none { declared -> declared.groupId == toDeclare.groupId && declared.artifactId == toDeclare.artifactId }
            }

        // The kapt plugin is appended without checking declaredPlugins for an existing entry. If
        // no property has the key kotlin.version, the plugin is declared with a null version.
        if (isKotlinProject) {
            val kotlinVersion = buildSystem.properties
                .find { it.gradleKey == "kotlin.version" }
                ?.value

            buildSystem.declaredPlugins += DeclaredPlugin(
                "id",
                "org.jetbrains.kotlin.kapt",
                kotlinVersion,
                AliasKt("kotlin", "kapt")
            )
        }

        // Only groupId and artifactId are compared, so an existing declaration with a different
        // version or scope still suppresses the candidate.
        buildSystem.declaredDependencies += missingDependencies
    }

    /**
     * Kotlin route: the processor goes into the KAPT scope and the API artifact into COMPILE_ONLY,
     * and Lombok is not considered.
     */
    private suspend fun SequenceScope<DeclaredDependencyModel>.buildKotlinDependencies() {
        CandidateDependencies.Misc.mapstructProcessor.run {
            yield(DeclaredDependencyModel(
                this.groupId,
                this.artifactId,
                this.version,
                GradleDependencyScope.KAPT
            ))
        }

        CandidateDependencies.Misc.mapstruct.run {
            yield(DeclaredDependencyModel(
                this.groupId,
                this.artifactId,
                this.version,
                GradleDependencyScope.COMPILE_ONLY
            ))
        }
    }

    /**
     * Java route: the processor goes under ANNOTATION_PROCESSOR, and the Lombok binding is yielded
     * as a third element only when the module already declares Lombok.
     */
    private suspend fun SequenceScope<DeclaredDependencyModel>.buildJavaDependencies(buildSystem: MutableBuildSystemModule) {
        CandidateDependencies.Misc.mapstruct.run {
            yield(DeclaredDependencyModel(
                this.groupId,
                this.artifactId,
                this.version,
                GradleDependencyScope.COMPILE_ONLY
            ))
        }

        CandidateDependencies.Misc.mapstructProcessor.run {
            yield(DeclaredDependencyModel(
                this.groupId,
                this.artifactId,
                this.version,
                GradleDependencyScope.ANNOTATION_PROCESSOR
            ))
        }

        if (!buildSystem.hasDeclaredDependency(CandidateDependencies.Misc.lombok)) {
            // Returning from the sequence builder ends the sequence after the two MapStruct
            // entries.
            return
        }

        CandidateDependencies.Misc.lombokMapstructBinding.run {
            yield(DeclaredDependencyModel(
                this.groupId,
                this.artifactId,
                this.version,
                GradleDependencyScope.ANNOTATION_PROCESSOR
            ))
        }
    }

}
