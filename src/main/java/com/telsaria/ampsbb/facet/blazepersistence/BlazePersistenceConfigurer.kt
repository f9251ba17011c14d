/*
 * Project-level service that works out which Blaze-Persistence dependencies fit a build system and
 * adds them. getDependencies starts from the base set for Jakarta or non-Jakarta projects. It then
 * looks up the resolved hibernate-core, spring-core and spring-data-commons versions and adds a
 * matching integration dependency for each one found. run adds every returned candidate to the
 * mutable build system.
 */
package com.telsaria.ampsbb.facet.blazepersistence

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class BlazePersistenceConfigurer : HLanguageService {

    companion object {
        fun getInstance(project: Project): BlazePersistenceConfigurer = project.getService(BlazePersistenceConfigurer::class.java)
    }

    fun getDependencies(buildSystem: MutableBuildSystemModule): List<CandidateDependency> {
        val isJakartaProject = HProjectUtils.isJakartaProject(buildSystem.project, null)
        val candidateDependencies = CandidateDependencies.BlazePersistence.getBaseDependencies(isJakartaProject).toMutableList()

        // Only the first matching resolved dependency counts; a missing one, or one without a
        // version, skips its integration.
        val hibernateVersion = buildSystem.resolvedDependencies.find {
            it.groupId == "org.hibernate.orm" && it.artifactId == "hibernate-core"
        }?.version?.let { SpringVersion(it) }
        if (hibernateVersion != null) {
            // The lookup may return null for this version, in which case nothing is added.
            CandidateDependencies.BlazePersistence.getHibernateIntegrationDependency(hibernateVersion, isJakartaProject)?.let {
                candidateDependencies += it
            }
        }

        val springVersion = buildSystem.resolvedDependencies.find {
            it.groupId == "org.springframework" && it.artifactId == "spring-core"
        }?.version?.let { SpringVersion(it) }
        if (springVersion != null) {
            candidateDependencies += CandidateDependencies.BlazePersistence.getSpringIntegrationDependency(springVersion)
        }

        val springDataVersion = buildSystem.resolvedDependencies.find {
            it.groupId == "org.springframework.data" && it.artifactId == "spring-data-commons"
        }?.version?.let { SpringVersion(it) }
        if (springDataVersion != null) {
            // The spring-core version found above is passed as well, so this branch relies on
            // spring-core also being resolved.
            CandidateDependencies.BlazePersistence.getEntityViewSpringDataIntegrationDependency(springDataVersion, springVersion!!)?.let {
                candidateDependencies += it
            }
        }

        return candidateDependencies
    }

    fun run(buildSystem: MutableBuildSystemModule) {
        val candidateDependencies = getDependencies(buildSystem)
        // Adds each candidate as given, without checking what the build system already has;
        // committing is left to the caller.
        candidateDependencies.forEach {
            buildSystem.addDependency(it)
        }
    }
}
