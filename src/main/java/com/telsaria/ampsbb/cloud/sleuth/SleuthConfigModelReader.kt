/*
 * Builds a SleuthConfigureModel from a property source by reading the application name, logging
 * pattern, tracing endpoint, Wavefront token and sampling probability. Each missing value falls
 * back to the default model's value. The result is cached on the source file under one key. The
 * bridge type comes from the module's dependencies, and the tracing type is detected only for Boot
 * 3 projects.
 */
package com.telsaria.ampsbb.cloud.sleuth

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class SleuthConfigModelReader(val project: Project) {
    fun readSleuthModel(source: PropertySource?): SleuthConfigureModel {
        val defaultModel = SleuthConfigureModel()
        // A null source, or a source with no file, returns all defaults without caching.
        val sourceFile = source?.file ?: return defaultModel

        // Cached per file under this key. If the cache yields null, the default model is returned.
        return sourceFile.cachedValue("sleuth-configure-model") {
            val appName = source.getPropertyValue("spring.application.name")
                ?: defaultModel.applicationName
            val loggingPattern = source.getPropertyValue("logging.pattern.level")
                ?: defaultModel.loggingPattern
            // The first endpoint found wins, in the order Zipkin, Wavefront, OTLP, which is the
            // same order getTracingType checks.
            val tracingUrl = source.getPropertyValue("management.zipkin.tracing.endpoint")
                ?: source.getPropertyValue("management.wavefront.uri")
                ?: source.getPropertyValue("management.otlp.tracing.endpoint")
                ?: defaultModel.tracingUrl
            val bridgeType = getBridgeType(source)
            val tracingType = getTracingType(source)
            val wavefrontApiToken = source.getPropertyValue("management.wavefront.api-token")
                ?: defaultModel.wavefrontApiKey
            // A value that does not parse, such as "abc", falls back to 0.1.
            val probability = source.getPropertyValue("management.tracing.sampling.probability")?.toDoubleOrNull()
                ?: defaultModel.probability
            // A model read from a file is always marked enabled.
            SleuthConfigureModel(appName, true, bridgeType, loggingPattern, tracingType, tracingUrl, wavefrontApiToken, probability)
        } ?: defaultModel
    }

    private fun getBridgeType(source: PropertySource): BridgeType {
        // With no module for the file, the bridge type defaults to Brave.
        val module = source.file?.module ?: return  BridgeType.BRAVE
        return if (module.hasDependency(CandidateDependencies.Micrometer.otel)) BridgeType.OTEL
        else BridgeType.BRAVE
    }

    private fun getTracingType(source: PropertySource): TracingType {
        // For non-Boot 3 projects the result is NONE, even when endpoint properties are set.
        if (!SpringUtil.isBoot3(project)) return TracingType.NONE
        return when {
            source.findProperty("management.zipkin.tracing.endpoint") != null -> TracingType.ZIPKIN
            source.findProperty("management.wavefront.uri") != null -> TracingType.WAVEFRONT
            source.findProperty("management.otlp.tracing.endpoint") != null -> TracingType.OTLP
            else -> TracingType.NONE
        }
    }
}
