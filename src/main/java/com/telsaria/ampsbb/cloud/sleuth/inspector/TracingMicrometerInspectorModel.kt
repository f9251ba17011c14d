/*
 * Inspector model that shows the Micrometer tracing settings of one property source as a property
 * table. createPTableItems fills the table through the buildPTableItems DSL. General rows come
 * first, then the Baggage and Propagation groups. After those come the Zipkin, OTLP and Wavefront
 * groups, each added only when the file's module has the matching dependency. Every row is bound
 * to this model and one property key.
 */
package com.telsaria.ampsbb.cloud.sleuth.inspector

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle.message
import com.telsaria.ampsbb.cloud.sleuth.PropagationType
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.EditorType
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.util.booleanProp
import com.telsaria.ampsbb.inspector.util.doubleProp
import com.telsaria.ampsbb.inspector.util.enumProp
import com.telsaria.ampsbb.inspector.util.stringProp
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.util.SpringIcons

/**
 * source is kept as a private field, as well as passed to the superclass, so createPTableItems can
 * reach its file.
 */
class TracingMicrometerInspectorModel(
    private val source: PropertySource
) : PropertySourceSpringInspectorModel(source) {

    /**
     * Title from the bundle, no second text, and the Spring Boot module icon.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation
        = InspectorModel.InfoPresentation(
            message("management.tracing"),
            null,
            SpringIcons.Configurations.springBootModuleIcon)

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        // A source with no file, or a file outside any module, yields an empty table, because the
        // dependency checks below need the module.
        val file = source.file ?: return emptyList()
        val module = file.module() ?: return emptyList()
        return buildPTableItems {
            stringProp(this@TracingMicrometerInspectorModel, "spring.application.name", message("spring.sleuth.application.name"))
            // logging.pattern.level uses LoggingPatternItem instead of stringProp, so clearing it
            // deletes the key and YAML values get quoted.
            item(LoggingPatternItem(this@TracingMicrometerInspectorModel))
            booleanProp(this@TracingMicrometerInspectorModel, "management.tracing.enabled", message("management.tracing.enabled"), defaultValue = true, tooltip = message("management.tracing.enabled.tooltip"))
            booleanProp(this@TracingMicrometerInspectorModel, "management.tracing.brave.span-joining-supported", message("management.tracing.brave.span-joining-supported"), defaultValue = false, tooltip = message("management.tracing.brave.span-joining-supported.tooltip"))
            // Sampling probability is edited as a double, with 0.1 as its prompt.
            doubleProp(this@TracingMicrometerInspectorModel, "management.tracing.sampling.probability", message("management.tracing.sampling.probability"), prompt = "0.1", tooltip = message("management.tracing.sampling.probability.tooltip"))
            // Baggage and Propagation appear whatever dependencies the module has.
            baggageGroup(this@TracingMicrometerInspectorModel)
            propagationGroup(this@TracingMicrometerInspectorModel)
            // The Zipkin group is added if either dependency is present. For example, a module
            // with only braveWithZipkin still gets it, and the group is added once even when both
            // are there.
            if (module.hasDependency(CandidateDependencies.Micrometer.otelWithZipkin)
                || module.hasDependency(CandidateDependencies.Micrometer.braveWithZipkin)) {
                zipkinGroup(this@TracingMicrometerInspectorModel)
            }
            if (module.hasDependency(CandidateDependencies.Micrometer.otelWithOtlp)) {
                otlpGroup(this@TracingMicrometerInspectorModel)
            }
            // Wavefront rows depend only on the wavefrontStarter dependency, which is checked
            // separately from the Zipkin and OTLP checks.
            if (module.hasDependency(CandidateDependencies.Micrometer.wavefrontStarter)) {
                wavefrontGroup(this@TracingMicrometerInspectorModel)
            }
        }
    }

    /**
     * All four baggage keys sit under management.tracing.baggage; both enabled flags show as true
     * when unset.
     */
    private fun PTableItemsContainer.baggageGroup(model: TracingMicrometerInspectorModel) {
        group("Baggage") {
            booleanProp(model, "management.tracing.baggage.enabled", message("management.tracing.enabled"), defaultValue = true, tooltip = message("management.tracing.baggage.enabled.tooltip"))
            booleanProp(model, "management.tracing.baggage.correlation.enabled", message("management.tracing.baggage.correlation.enabled"), defaultValue = true, tooltip = message("management.tracing.baggage.correlation.enabled.tooltip"))
            stringProp(model, "management.tracing.baggage.correlation.fields", message("management.tracing.baggage.correlation.fields"), tooltip = message("management.tracing.baggage.correlation.fields.tooltip"))
            stringProp(model, "management.tracing.baggage.correlation.remote-fields", message("management.tracing.baggage.correlation.remote-fields"), tooltip = message("management.tracing.baggage.correlation.remote-fields.tooltip"))
        }
    }

    /**
     * All three rows pick PropagationType values through an autocompletion editor. The consume
     * prompt shows W3C, B3, B3_MULTI, the produce prompt shows W3C, and type has no prompt.
     */
    private fun PTableItemsContainer.propagationGroup(model: TracingMicrometerInspectorModel) {
        group("Propagation") {
            enumProp(model, "management.tracing.propagation.consume", message("management.tracing.propagation.consume"), enumClass = PropagationType::class.java, prompt = "W3C, B3, B3_MULTI", tooltip = message("management.tracing.propagation.consume.tooltip"), editorType = EditorType.AUTOCOMPLETION)
            enumProp(model, "management.tracing.propagation.produce", message("management.tracing.propagation.produce"), enumClass = PropagationType::class.java, prompt = "W3C", tooltip = message("management.tracing.propagation.produce.tooltip"), editorType = EditorType.AUTOCOMPLETION)
            enumProp(model, "management.tracing.propagation.type", message("management.tracing.propagation.type"), enumClass = PropagationType::class.java, tooltip = message("management.tracing.propagation.type.tooltip"), editorType = EditorType.AUTOCOMPLETION)
        }
    }
}
