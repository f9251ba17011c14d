/*
 * Shows a dialog that edits a CloudKafkaStreamModel for a module and hands the result to
 * CloudKafkaStreamConfigurer. The model is reloaded from the chosen property source through
 * CloudKafkaStreamModelReader, and a later change of source pushes the newly read values into the
 * existing widgets through updateFields. Two boolean graph properties, set by the binder radio
 * buttons, decide which binder-specific rows are visible. The widget cells are lateinit and are
 * assigned while createCenterPanel builds the panel, so updateFields depends on that having run
 * first. On commit the fields are applied and the configurer runs with the model and the current
 * property source.
 */
package com.telsaria.ampsbb.cloud.streams

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.getScaled
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.msg.SpringExperimentalBundle
import com.telsaria.ampsbb.ui.applyIfSelectionChanged
import com.telsaria.ampsbb.ui.propertySourceField
import com.telsaria.ampsbb.util.emptyText
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.text
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import java.awt.Dimension
import java.awt.event.ItemEvent
import javax.swing.JComponent
import com.telsaria.ampsbb.ui.bindItem

class CloudKafkaStreamDialog(
    var model: CloudKafkaStreamModel,
    val module: Module,
    propertySource: PropertySource?
) : HDialogWrapper(module.project) {

    /**
     * Only used for the placeholder text of empty numeric fields, showing the default minimum
     * partition count and commit interval.
     */
    private val defaultModel: CloudKafkaStreamModel = CloudKafkaStreamModel.DEFAULT

    private val modelReader           = project.service<CloudKafkaStreamModelReader>()
    private val graph                 = PropertyGraph()
    /**
     * Seeded from the constructor model's binder type, then kept in step with the radio buttons;
     * each drives visibleIf on its own group of rows.
     */
    private val isApacheKafka         = graph.property(model.binderType == BinderType.APACHE_KAFKA)
    private val isKafkaStreams        = graph.property(model.binderType == BinderType.KAFKA_STREAMS)
    private val propertySourceProp    = graph.property(propertySource)
    /**
     * These cells are assigned inside createCenterPanel and read by updateFields, so updateFields
     * must not run before the panel is built.
     */
    private lateinit var urlField:                  Cell<JBTextField>
    private lateinit var autoCreateTopicCheckBox:   Cell<JBCheckBox>
    private lateinit var autoAddPartitionsCheckBox: Cell<JBCheckBox>
    private lateinit var minPartitionField:         Cell<JBTextField>
    private lateinit var keySerdeComboBox:          Cell<ComboBox<Serde?>>
    private lateinit var valueSerdeComboBox:        Cell<ComboBox<Serde?>>
    private lateinit var commitIntervalField:       Cell<JBTextField>

    init {
        title = SpringExperimentalBundle.message("kafka.streams.add.configuration")
        // Title is set before init() so it is in place when the dialog is set up.
        init()
        // Width is 600 scaled for the screen; the height is given as -1.
        contentPane.preferredSize = Dimension(getScaled(600), -1)
    }

    override fun createCenterPanel(): JComponent = panel {
        // Captured once, so the row's visibility follows the constructor argument: the selector
        // shows only when no property source was passed in.
        val propertySource = propertySourceProp.get()
        row(SpringBundle.title("property.source")) {
            propertySourceField(module)
                    .bindItem(propertySourceProp)
                    .align(AlignX.FILL)
                    .applyToComponent {
                        // Load the model from the initially selected property source
                        this@CloudKafkaStreamDialog.model = modelReader.readKafkaStreamModel(getSelectedItemTyped())
                    }
                    .applyIfSelectionChanged {
                        // A fresh model is read for the new source, but only its values are copied
                        // into the widgets; this.model keeps its instance, so the bindings still
                        // write into the model loaded at startup.
                        val model = modelReader.readKafkaStreamModel(it)
                        updateFields(model)
                    }
        }.visible(propertySource == null)

        buttonsGroup {
            row(SpringExperimentalBundle.title("kafka.streams.binder.type")) {
                BinderType.values().forEach { type ->
                    radioButton(type.title, type)
                            .align(AlignX.FILL)
                            .selected(type == BinderType.APACHE_KAFKA)
                            .applyToComponent {
                                // Each radio button gets its own listener, and both flags are set
                                // together so exactly one binder section is visible.
                                addItemListener {
                                    // Switching buttons also fires DESELECTED on the old one;
                                    // reacting only to SELECTED keeps the flags from being cleared
                                    // by that event.
                                    if (it.stateChange == ItemEvent.SELECTED) {
                                        isApacheKafka.set(type == BinderType.APACHE_KAFKA)
                                        isKafkaStreams.set(type == BinderType.KAFKA_STREAMS)
                                    }
                                }
                            }
                }
            }
        }.bind(model::binderType)

        row(SpringExperimentalBundle.title("kafka.streams.broker.url")) {
            // Kept as a field so updateFields can overwrite the URL when the property source
            // changes.
            urlField = textField()
                    .align(AlignX.FILL)
                    .bindText(model::brokerUrl)
        }

        apacheKafkaProperties(this)
        kafkaStreamsProperties(this)
    }

    /**
     * Binder type is not among the values copied here, so the radio selection stays as it was.
     */
    private fun updateFields(model: CloudKafkaStreamModel) {
        urlField.text(model.brokerUrl)
        autoCreateTopicCheckBox.selected(model.autoCreateTopic)
        autoAddPartitionsCheckBox.selected(model.autoAddPartitions)
        minPartitionField.text(model.minPartitionCount)
        keySerdeComboBox.component.selectedItem = model.keySerde
        valueSerdeComboBox.component.selectedItem = model.valueSerde
        commitIntervalField.text(model.commitInterval)
    }

    private fun apacheKafkaProperties(panel: Panel) {
        panel.row {
            autoCreateTopicCheckBox = checkBox(SpringExperimentalBundle.message("kafka.streams.auto.create.topics"))
                    .bindSelected(model::autoCreateTopic)
            autoAddPartitionsCheckBox = checkBox(SpringExperimentalBundle.message("kafka.streams.auto.add.partitions"))
                    .bindSelected(model::autoAddPartitions)
        }.visibleIf(isApacheKafka)

        panel.row(SpringExperimentalBundle.title("kafka.streams.min.partition.count")) {
            // An empty field shows the default count as a hint rather than holding it as a value.
            minPartitionField = intTextField().align(AlignX.FILL).emptyText(defaultModel.minPartitionCount).bindText(model::minPartitionCount)
        }.visibleIf(isApacheKafka)
    }

    private fun kafkaStreamsProperties(panel: Panel) {
        // The list includes a null entry from valuesWithNull; it?.title gives that entry a null
        // text, letting "no serde" be picked.
        val serdeRenderer = textListCellRenderer<Serde?> { it?.title }

        panel.row(SpringExperimentalBundle.title("kafka.streams.key.serde")) {
            // Key and value combos share one renderer and the same item list but bind to separate
            // model properties.
            keySerdeComboBox = comboBox(Serde.valuesWithNull(), serdeRenderer)
                    .align(AlignX.FILL)
                    .bindItem(model::keySerde)
        }.visibleIf(isKafkaStreams)

        panel.row(SpringExperimentalBundle.title("kafka.streams.value.serde")) {
            valueSerdeComboBox = comboBox(Serde.valuesWithNull(), serdeRenderer)
                    .align(AlignX.FILL)
                    .bindItem(model::valueSerde)
        }.visibleIf(isKafkaStreams)

        panel.row(SpringExperimentalBundle.title("kafka.streams.commit.interval")) {
            commitIntervalField = intTextField().align(AlignX.FILL).columns(10).emptyText(defaultModel.commitInterval).bindText(model::commitInterval)
            // Unit label placed right after the field with no gap.
            text("ms").customize(UnscaledGaps.EMPTY)
        }.visibleIf(isKafkaStreams)

    }

    /**
     * Fields are applied first so the configurer receives the edited model together with the
     * property source selected now.
     */
    override fun commit() {
        applyFields()
        CloudKafkaStreamConfigurer(HModule.of(module), model, propertySourceProp.get())
                .configure(true)
    }

    /**
     * Help topic for the dialog.
     */
    override fun getHelpId() = CloudStreamKafkaObject.Stream.springCloudStream
}
