/*
 * Applies a tracing setup from a SleuthConfigureModel to one module by writing its properties and
 * adding build dependencies. doConfigure writes the properties first, then picks a dependency list
 * by Spring Boot version and, on Boot 3, by bridge type. Only dependencies that are not already
 * resolved are added. The Wavefront case has a side effect while its list is built: it also
 * registers a version property and a BOM in the build system.
 */
package com.telsaria.ampsbb.cloud.sleuth

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.properties.impl.YamlPropertiesFileSource
import com.telsaria.ampintellij.util.doubleQuoted
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.DeclaredBomModel
import com.telsaria.ampsbb.util.SpringUtil

class SleuthConfigurer(hModule: HModule,
                       private val model: SleuthConfigureModel,
                       override val propertySource: PropertySource? = null)
    : SpringModuleConfigurer(hModule) {

    override fun doConfigure() {
        configureProperties(model)

        // Before Boot 3 the single Sleuth starter is enough. On Boot 3 any bridge other than
        // BRAVE, including unknown values, falls to the OpenTelemetry list.
        val configClientDependencies = if (!SpringUtil.isBoot3(hModule.project)) {
            listOf(CandidateDependencies.Spring.Cloud.sleuth)
        } else when (model.bridgeType) {
            BridgeType.BRAVE -> getDependenciesForBrave()
            else -> getDependenciesForOtel()
        }

        // Skipping resolved candidates makes a second run leave existing dependencies alone
        // instead of adding duplicates.
        configClientDependencies.forEach { candidate ->
            if (buildSystem.hasResolvedDependency(candidate)) return@forEach
            buildSystem.addDependency(candidate)
        }
    }

    /**
     * Actuator, the tracing core and the Brave bridge are always added; the backend adds extras.
     * NONE adds nothing more, and unlike the OTel list there is no OTLP branch, so OTLP with Brave
     * gets only the three base entries.
     */
    private fun getDependenciesForBrave(): List<CandidateDependency> = buildList {
        add(CandidateDependencies.Spring.actuator)
        add(CandidateDependencies.Micrometer.tracing)
        add(CandidateDependencies.Micrometer.brave)
        if (model.tracingType == TracingType.ZIPKIN) {
            add(CandidateDependencies.Micrometer.braveWithZipkin)
        }
        if (model.tracingType == TracingType.WAVEFRONT) {
            configureWavefront(this)
        }
    }

    /**
     * Same base as the Brave list but with the OTel bridge; here OTLP adds its own exporter.
     */
    private fun getDependenciesForOtel(): List<CandidateDependency> = buildList {
        add(CandidateDependencies.Spring.actuator)
        add(CandidateDependencies.Micrometer.tracing)
        add(CandidateDependencies.Micrometer.otel)
        if (model.tracingType == TracingType.ZIPKIN) {
            add(CandidateDependencies.Micrometer.otelWithZipkin)
        }
        if (model.tracingType == TracingType.WAVEFRONT) {
            configureWavefront(this)
        }
        if (model.tracingType == TracingType.OTLP) {
            add(CandidateDependencies.Micrometer.otelWithOtlp)
        }
    }

    /**
     * Called while buildList is still filling, so it appends to the list under construction and
     * also changes the build system at once.
     */
    private fun configureWavefront(dependencies: MutableList<CandidateDependency>) {
        addWavefrontVersion()
        dependencies.add(CandidateDependencies.Micrometer.wavefrontStarter)
        dependencies.add(CandidateDependencies.Micrometer.wavefrontRegistry)
        dependencies.add(CandidateDependencies.Micrometer.wavefrontReporter)
    }

    /**
     * The BOM's version is looked up through the property just added, so the property must be
     * added first.
     */
    private fun addWavefrontVersion() {
        val buildProperty = BuildProperty("wavefrontVersion", "wavefront.version", "3.0.1")
        buildSystem.properties.add(buildProperty)
        val declaredBom = DeclaredBomModel("com.wavefront", "wavefront-spring-boot-bom", buildSystem.getDependencyVersionByProperty(buildProperty))
        buildSystem.declaredBoms.add(declaredBom)
    }

    private fun configureProperties(model: SleuthConfigureModel) {
        // A default model supplies the baseline probability passed as defaultValue below.
        val def = SleuthConfigureModel()
        propertySource?.apply {
            updateOrDeleteProperty("spring.application.name") { model.applicationName }
            updateOrDeleteProperty("logging.pattern.level") {
                // For YAML sources the logging pattern is written double-quoted; other sources get
                // it as is.
                if (propertySource is YamlPropertiesFileSource) model.loggingPattern.doubleQuoted else model.loggingPattern
            }
            // This returns from configureProperties itself, so for NONE only the application name
            // and logging pattern are written.
            if (model.tracingType == TracingType.NONE) return
            updateOrDeleteProperty("management.tracing.sampling.probability", model.probability.toString(), defaultValue = def.probability.toString())
            val key = getKeyForTracingUrl(model.tracingType)
            updateOrDeleteProperty(key) { model.tracingUrl }
            if (model.tracingType == TracingType.WAVEFRONT) {
                updateOrDeleteProperty("management.wavefront.api-token") { model.wavefrontApiKey }
            }
        }
    }

    /**
     * NONE maps to an empty key; configureProperties never reaches this with NONE because it
     * returns first.
     */
    private fun getKeyForTracingUrl(type: TracingType): String = when (type) {
        TracingType.NONE -> ""
        TracingType.ZIPKIN -> "management.zipkin.tracing.endpoint"
        TracingType.OTLP -> "management.otlp.tracing.endpoint"
        TracingType.WAVEFRONT -> "management.wavefront.uri"
    }

}
