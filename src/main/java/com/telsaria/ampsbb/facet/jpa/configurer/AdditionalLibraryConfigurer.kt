/*
 * Adds the extra JPA libraries the user picked to the build. Each AdditionalJpaLibrary in the list
 * maps either to a dependency or to another configurer run against the same build system. Once the
 * build system has refreshed, a notification names what was added. For the VladMihalcea entry, the
 * Hibernate types artifact is matched to the resolved hibernate-core version or, when none is
 * resolved, to the Spring Boot version.
 */
package com.telsaria.ampsbb.facet.jpa.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.CandidateDependencies.Hibernate
import com.telsaria.ampsbb.CandidateDependencies.Hibernate52
import com.telsaria.ampsbb.CandidateDependencies.Hibernate55
import com.telsaria.ampsbb.CandidateDependencies.Hibernate6
import com.telsaria.ampsbb.CandidateDependencies.Hibernate62
import com.telsaria.ampsbb.CandidateDependencies.Hibernate63
import com.telsaria.ampsbb.CandidateDependencies.Misc
import com.telsaria.ampsbb.CandidateDependencies.Spring
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.blazepersistence.BlazePersistenceConfigurer
import com.telsaria.ampsbb.facet.lombok.LombokConfigurer
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.structure.configuration.jpa.AdditionalJpaLibrary
import com.telsaria.ampsbb.structure.configuration.jpa.HibernateSearchSettings
import com.telsaria.ampsbb.util.DependencyUtils
import com.telsaria.ampsbb.util.SpringUtil

class AdditionalLibraryConfigurer(private val libraries: List<AdditionalJpaLibrary>,
                                  hModule: HModule,
                                  parent: SpringModuleConfigurer? = null
): SpringModuleConfigurer(hModule, parent) {

    override fun doConfigure() {
        // The additions happen now, while the success message is handed to
        // doAfterBuildSystemRefresh instead of being shown at once.
        configureAdditionalLibraries().also { doAfterBuildSystemRefresh(this::showSuccessNotification) }
    }

    private fun configureAdditionalLibraries() {
        // Lazy, so DependencyUtils is only fetched when MapStruct or ModelMapper is requested.
        val dependencyUtil: DependencyUtils by lazy {
            DependencyUtils.getInstance(buildSystem)
        }

        if (AdditionalJpaLibrary.VladMihalcea in libraries) {
            // Only dependencies already resolved by the build system are searched, matched on both
            // group and artifact id.
            val dependency = buildSystem.resolvedDependencies
                .firstOrNull { it.groupId == "org.hibernate" && it.artifactId == "hibernate-core" }

            val hibernateVersion = dependency?.version?.let { SpringVersion(it) }
            if (hibernateVersion != null) {
                // Thresholds are tried from newest down and the first match wins. For example,
                // 6.2.7 fails >= 6.3, passes >= 6.2 and gets Hibernate62. Versions below 5.2 add
                // nothing.
                when {
                    hibernateVersion >= SpringVersion("6.3") -> buildSystem.addDependency(Hibernate63.types)
                    hibernateVersion >= SpringVersion("6.2") -> buildSystem.addDependency(Hibernate62.types)
                    hibernateVersion >= SpringVersion("6.0") -> buildSystem.addDependency(Hibernate6.types)
                    hibernateVersion >= SpringVersion("5.5") -> buildSystem.addDependency(Hibernate55.types)
                    hibernateVersion >= SpringVersion("5.2") -> buildSystem.addDependency(Hibernate52.types)
                }
            } else {
                // With no resolved hibernate-core, Boot decides: 3.2+ gives Hibernate63, 3.1 gives
                // Hibernate62, 3.0 gives Hibernate6 and anything older gives Hibernate55. An
                // unknown Boot version adds nothing.
                val bootVersion = SpringUtil.bootVersion(project)
                if (bootVersion != null) {
                    when {
                        bootVersion >= SpringVersion("3.2.0") -> buildSystem.addDependency(Hibernate63.types)
                        bootVersion >= SpringVersion("3.1.0") -> buildSystem.addDependency(Hibernate62.types)
                        bootVersion >= SpringVersion("3.0.0") -> buildSystem.addDependency(Hibernate6.types)
                        else -> buildSystem.addDependency(Hibernate55.types)
                    }
                }
            }
        }
        if (AdditionalJpaLibrary.HibernateEnvers in libraries) {
            buildSystem.addDependency(Misc.envers)
        }

        if (AdditionalJpaLibrary.HibernateValidator in libraries) {
            buildSystem.addDependency(Spring.validation)
        }

        if (AdditionalJpaLibrary.Lombok in libraries) {
            // The Lombok setup runs only when getInstance returns a configurer for this build
            // configuration.
            LombokConfigurer.getInstance(buildSystem.config)?.run(buildSystem)
        }

        if (AdditionalJpaLibrary.MapStruct in libraries) {
            dependencyUtil.addMapStructDependency()
        }

        if (AdditionalJpaLibrary.ModelMapper in libraries) {
            dependencyUtil.addModelMapperDependency()
        }

        if (AdditionalJpaLibrary.BlazePersistence in libraries) {
            // Blaze-Persistence setup is delegated to its own configurer, which runs against this
            // build system.
            BlazePersistenceConfigurer.getInstance(project).run(buildSystem)
        }
    }

    /**
     * Adds Hibernate Search with its Elasticsearch backend. The four index properties are written
     * only when a property source is set; without one, only the dependencies are added.
     */
    private fun commitHibernateSearch(settings: HibernateSearchSettings) {
        buildSystem.addDependency(Hibernate.search)
        buildSystem.addDependency(Hibernate.elasticsearch)
        val propertySource = propertySource ?: return
        propertySource.updateOrDeleteProperty("spring.jpa.properties.hibernate.search.default.indexmanager") {
            "elasticsearch"
        }
        propertySource.updateOrDeleteProperty("spring.jpa.properties.hibernate.search.default.elasticsearch.host") {
            settings.host
        }
        propertySource.updateOrDeleteProperty("spring.jpa.properties.hibernate.search.default.elasticsearch.index_schema_management_strategy") {
            settings.schemaManagementStrategy.toString()
        }
        propertySource.updateOrDeleteProperty("spring.jpa.properties.hibernate.search.default.elasticsearch.required_index_status") {
            settings.indexRequiredStatus.toString()
        }
    }

    internal fun showSuccessNotification() {
        // The wording follows the count. Two or more libraries are joined with ", " into one
        // plural sentence, a single library is named alone, and an empty list returns without any
        // notification.
        val message: String = if (libraries.size > 1) {
            "${libraries.joinToString()} libraries have been added to the project."
        } else if (libraries.size == 1) {
            "The ${libraries[0]} library has been added to the project."
        } else {
            return
        }
        HNotificationManager.getInstance(project).showNotification(message)
    }
}
