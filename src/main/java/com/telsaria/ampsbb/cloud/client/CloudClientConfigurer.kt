/*
 * Applies a Spring Cloud config client setup to a module from a CloudConfigureModel. It adds the
 * actuator dependency when refresh is requested and writes the model's values into the property
 * source. Then, only if the config client dependency is not already resolved, it adds that
 * dependency, a spring-cloud.version build property and the Spring Cloud dependencies BOM, whose
 * version is read through that property. A top-level extension picks the Spring Cloud version from
 * the module's Spring Boot version, with a fixed fallback.
 */
package com.telsaria.ampsbb.cloud.client

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.cloud.CloudCandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.DeclaredBomModel
import com.telsaria.ampsbb.model.dependency.SpringVersion

class CloudClientConfigurer(
        hModule: HModule,
        private val model: CloudConfigureModel,
        override val propertySource: PropertySource?
) : SpringModuleConfigurer(hModule) {

    override fun doConfigure() {
        // Actuator is added only when refresh is wanted and it is not already resolved, so running
        // this again adds no duplicate.
        if (model.isActuatorRefresh && !buildSystem.hasResolvedDependency(CandidateDependencies.Spring.actuator)) {
            buildSystem.addDependency(CandidateDependencies.Spring.actuator)
        }

        // Properties are written before the early return below, so they are updated even when the
        // config client is already on the module.
        configureProperties(model)

        // Once the config client is resolved, the version property and BOM are skipped as well, so
        // a second run leaves the build unchanged.
        if (buildSystem.hasResolvedDependency(CloudCandidateDependencies.configClient)) return

        buildSystem.addDependency(CloudCandidateDependencies.configClient)

        //add spring cloud properties and dependency boms
        val springCloudVersionPropertyName = "spring-cloud.version"
        val configurationProperties = buildSystem.properties
        // The BOM below gets its version through this property rather than a literal, so the
        // version is kept in one place.
        val springCloudVersionProperty = BuildProperty(
                "springCloudVersion",
                springCloudVersionPropertyName,
                SpringCloudVersionSuggester.suggestForModule(buildSystem)
        )
        configurationProperties.add(springCloudVersionProperty)

        val declaredBoms = buildSystem.declaredBoms
        val springCloudDependencyBom = DeclaredBomModel(
                "org.springframework.cloud",
                "spring-cloud-dependencies",
                buildSystem.getDependencyVersionByProperty(springCloudVersionProperty)
        )
        declaredBoms.add(springCloudDependencyBom)
    }

    private fun configureProperties(model: CloudConfigureModel) {
        // With no property source, nothing is written here, but the dependency and BOM steps still
        // run.
        propertySource?.apply {
            // Boolean flags are passed as "true"/"false" text with the value that applies when the
            // key is absent. These match the reader: enabled, allow-override and
            // override-system-properties default to true, and override-none defaults to false.
            updateOrDeleteProperty("spring.cloud.config.enabled", model.enabled.toString(), defaultValue = "true")
            updateOrDeleteProperty("spring.config.import") { model.import }
            updateOrDeleteProperty("spring.cloud.config.name") { model.name }
            updateOrDeleteProperty("spring.cloud.config.label") { model.label }
            updateOrDeleteProperty("spring.cloud.config.username") { model.username }
            updateOrDeleteProperty("spring.cloud.config.password") { model.password }
            updateOrDeleteProperty("spring.cloud.config.token") { model.token }
            updateOrDeleteProperty("spring.cloud.config.request-read-timeout") { model.requestReadTimeout }
            updateOrDeleteProperty("spring.cloud.config.request-connect-timeout") { model.requestConnectTimeout }
            updateOrDeleteProperty("spring.cloud.config.allow-override", model.allowOverride.toString(), defaultValue = "true")
            updateOrDeleteProperty("spring.cloud.config.override-system-properties", model.overrideSystemProperties.toString(), defaultValue = "true")
            updateOrDeleteProperty("spring.cloud.config.override-none", model.overrideNone.toString(), defaultValue = "false")
        }
    }

}

// Falls back to the given default when no version is suggested for the module's Spring Boot version.
fun SpringCloudVersionSuggester.suggestForModule(buildSystemModule: BuildSystemModule, default: String = "2024.0.0"): String {
    // The fallback is returned when SpringVersion.of gives null, when it has no text, or when no
    // suggestion comes back for that text.
    return SpringVersion.of(buildSystemModule)?.text?.let { suggestForSpringBootVersion(it) } ?: default
}
