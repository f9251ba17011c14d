/*
 * Plugs tracing support into the Spring starter framework for a project, switching between Spring
 * Cloud Sleuth and Micrometer Tracing by Spring Boot version. The name, property prefix and
 * presence check re-test the Boot version on each access, so they follow the project as it
 * changes. Dialogs open either on a fresh model or on one read back from a property source by the
 * project-level SleuthConfigModelReader. Property keys are matched by prefix to decide whether a
 * key belongs to this starter and which inspector model to build for it.
 */
package com.telsaria.ampsbb.cloud.sleuth

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.sleuth.inspector.SleuthInspectorModel
import com.telsaria.ampsbb.cloud.sleuth.inspector.TracingMicrometerInspectorModel
import com.telsaria.ampsbb.configuration.SpringStarter
import com.telsaria.ampsbb.configuration.SpringStarterConfiguration
import com.telsaria.ampsbb.configuration.SpringStarterItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import javax.swing.Icon

class SleuthSpringStarter(override val project: Project) : SpringStarter {

    override val icon = SpringIcons.Configurations.springBootModuleIcon
    override val category = "Cloud"
    /**
     * The reader service is fetched once, when the starter is built, and is reused by every edit
     * dialog.
     */
    private val modelReader = project.service<SleuthConfigModelReader>()

    companion object {
        const val SLEUTH_PREFIX = "spring.sleuth"
        const val ZIPKIN_TRACING_PREFIX = "management.zipkin.tracing"
        const val WAVEFRONT_TRACING_PREFIX = "management.wavefront"
        const val OTLP_TRACING_PREFIX = "management.otlp"
        const val TRACING_PREFIX = "management.tracing"
        const val SPRING_APPLICATION_NAME = "spring.application.name"
        const val LOGGING_PATTERN_LEVEL = "logging.pattern.level"
    }

    override val name: String get() = if (SpringUtil.isBoot3(project)) {
        SpringCloudBundle.message("micrometer.tracing")
    } else {
        SpringCloudBundle.message("spring.sleuth")
    }

    override val springConfiguration: SpringConfiguration get() {
        val propertyPrefix = if (SpringUtil.isBoot3(project)) TRACING_PREFIX else SLEUTH_PREFIX
        return SpringStarterConfiguration(this, propertyPrefix)
    }

    /**
     * On Boot 3 both Micrometer tracing and actuator must be present; a module with only one of
     * them does not count.
     */
    override fun presents(module: Module): Boolean {
        return if (SpringUtil.isBoot3(project)) {
            module.hasDependency(CandidateDependencies.Micrometer.tracing)
                && module.hasDependency(CandidateDependencies.Spring.actuator)
        } else {
            module.hasDependency(CandidateDependencies.Spring.Cloud.sleuth)
        }
    }

    override fun showNewConfigurationDialog(module: Module, propertySource: PropertySource?) {
        // A new configuration starts from a default model, so no existing values are read.
        SleuthConfigureStarterDialog(SleuthConfigureModel(), module, propertySource).show()
    }

    override fun showEditConfigurationDialog(module: Module, propertySource: PropertySource?) {
        val model = modelReader.readSleuthModel(propertySource)
        SleuthConfigureStarterDialog(model, module, propertySource).show()
    }

    /**
     * This is a plain prefix test that does not check the Boot version, so Sleuth and Micrometer
     * keys are both accepted in either case. For example, "management.zipkin.tracing.endpoint"
     * matches the Zipkin prefix, and the two exact keys are accepted too.
     */
    override fun isAvailableInspectorProperty(propertyKey: String): Boolean {
        val prefixes = listOf(SLEUTH_PREFIX, ZIPKIN_TRACING_PREFIX, WAVEFRONT_TRACING_PREFIX, OTLP_TRACING_PREFIX, TRACING_PREFIX)
        return prefixes.any { propertyKey.startsWith(it) } || propertyKey == SPRING_APPLICATION_NAME || propertyKey == LOGGING_PATTERN_LEVEL
    }

    /**
     * Returns null when the source has no file or the file has no module.
     */
    override fun buildInspectorModel(selectedPropertyKey: String, propertySource: PropertySource): SpringInspectorModel? {
        val file = propertySource.file ?: return null
        val module = file.module() ?: return null
        // The Sleuth check runs first, so in a module with both dependencies the application name
        // and logging pattern keys go to the Sleuth inspector.
        if (module.hasDependency(CandidateDependencies.Spring.Cloud.sleuth)) {
            if (selectedPropertyKey.startsWith(SLEUTH_PREFIX) || selectedPropertyKey == SPRING_APPLICATION_NAME || selectedPropertyKey == LOGGING_PATTERN_LEVEL) {
                return SleuthInspectorModel(propertySource)
            }
        }
        // A tracing-prefixed key in a module that has only Sleuth matches neither branch and
        // yields null.
        if (module.hasDependency(CandidateDependencies.Micrometer.tracing)) {
            if (selectedPropertyKey.startsWith(TRACING_PREFIX) || selectedPropertyKey.startsWith(ZIPKIN_TRACING_PREFIX)
                || selectedPropertyKey.startsWith(WAVEFRONT_TRACING_PREFIX)
                || selectedPropertyKey.startsWith(OTLP_TRACING_PREFIX)
                || selectedPropertyKey == SPRING_APPLICATION_NAME || selectedPropertyKey == LOGGING_PATTERN_LEVEL) {
                return TracingMicrometerInspectorModel(propertySource)
            }
        }
        return null
    }

    override fun getPropertiesPaletteItems(session: PaletteModelResolveSession): List<Item> {
        // The starter shows as exactly one palette item in the cloud group.
        return listOf(SpringStarterItem(this, SpringStarterItem.CLOUD, CloudIcons.cloud))
    }
}
