/*
 * Collects the settings for adding a Sleuth or Micrometer Tracing starter to a module and applies
 * them on commit. Values from the initial model are copied into observable properties of one
 * PropertyGraph. The form fields bind to those properties, and getModel rebuilds a model from
 * them. Picking another property source re-reads a model through SleuthConfigModelReader and
 * pushes it into the same properties via updateFields. The bridge and advanced tracing controls
 * are added only when SpringUtil.isBoot3 returns true.
 */
package com.telsaria.ampsbb.cloud.sleuth

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.scaled
import com.telsaria.ampsbb.cloud.SpringCloudHelpConstants
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.ui.createPropertySourceField
import com.telsaria.ampsbb.util.SpringUtil
import com.telsaria.ampsbb.util.visibleIf
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.labelTable
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.showValueHint
import java.awt.Dimension
import java.awt.event.ItemEvent
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JSlider
import javax.swing.SwingUtilities

internal class SleuthConfigureStarterDialog(
        val initialModel: SleuthConfigureModel,
        val module: Module,
        val propertySource: PropertySource?
) : HDialogWrapper(module.project) {

    private val propertyGraph: PropertyGraph = PropertyGraph()

    private val applicationName = propertyGraph.property(initialModel.applicationName)
    private val bridgeType = propertyGraph.property(initialModel.bridgeType)
    private val loggingPattern = propertyGraph.property(initialModel.loggingPattern)
    private val tracingType = propertyGraph.property(initialModel.tracingType)
    private val tracingUrl = propertyGraph.property(initialModel.tracingUrl)
    private val wavefrontApiKey = propertyGraph.property(initialModel.wavefrontApiKey)
    /**
     * The sampling probability is held as a whole percent for the slider, so 0.1 becomes 10, and
     * 0.255 becomes 25 because toInt truncates.
     */
    private val probability = propertyGraph.property((initialModel.probability * 100).toInt())
    /**
     * Controls whether the OTLP reporter button is shown. It starts from the initial bridge type
     * and then changes only through the bridge radio listener.
     */
    private val isVisibleOtlp = propertyGraph.property(initialModel.bridgeType == BridgeType.OTEL)

    private val propertySourceProp = propertyGraph.property(propertySource)

    private val modelReader: SleuthConfigModelReader = project.service()

    init {
        // A non-empty name in the model wins. Otherwise spring.application.name from the property
        // source is used, and the module name is the fallback when there is no source or no such
        // property.
        if (initialModel.applicationName.isEmpty()) {
            val name = propertySource?.findProperty("spring.application.name")?.value ?: module.name
            applicationName.set(name)
        }
        title = if (SpringUtil.isBoot3(module.project))
            SpringCloudBundle.message("micrometer.tracing.add.starter") else
            SpringCloudBundle.message("spring.sleuth.add.starter")
        // The properties above are initialised before this block, and createCenterPanel reads
        // them. So init() must run after them, and contentPane is sized only afterwards.
        init()
        contentPane.preferredSize = Dimension(600.scaled, -1)
    }

    override fun createCenterPanel(): JComponent = panel {

        // Each newly chosen source replaces the field values with a model read from that source.
        createPropertySourceField(module, propertySourceProp) {
            val model = modelReader.readSleuthModel(it)
            updateFields(model)
        }

        row(SpringCloudBundle.title("spring.sleuth.application.name")) {
            textField().bindText(applicationName).align(AlignX.FILL)
        }

        if (SpringUtil.isBoot3(module.project)) {
            buttonsGroup {
                row(SpringCloudBundle.title("micrometer.tracing.bridge")) {
                    for (type in BridgeType.values()) {
                        // The item listener is registered after bindEnum's own listener. It keeps
                        // isVisibleOtlp in step with the selected bridge, whether the user selects
                        // the button or a property change does.
                        bindEnum(radioButton(type.tittle).align(AlignX.FILL).selected(type == bridgeType.get()), bridgeType, type).applyToComponent {
                            addItemListener { event ->
                                if (event.stateChange == ItemEvent.SELECTED) {
                                    isVisibleOtlp.set(type == BridgeType.OTEL)
                                }
                            }
                        }
                    }
                }
            }
        }

        // The link in the help comment opens in the browser.
        row(SpringCloudBundle.title("spring.sleuth.logging.pattern")) {
            textField().bindText(loggingPattern).resizableColumn().align(AlignX.FILL).comment(
                    SpringCloudBundle.message("spring.sleuth.logging.pattern.help")) {
                BrowserUtil.browse(it.url)
            }
        }

        if (SpringUtil.isBoot3(module.project)) {
            collapsibleGroup(SpringCloudBundle.message("spring.sleuth.advanced.tracing.settings"), false) {
                buttonsGroup {
                    row(SpringCloudBundle.title("spring.sleuth.tracing.reporter")) {
                        for (type in TracingType.values()) {
                            // The URL listener ignores bindEnum's guard flag. So any selection
                            // change, including one caused by updateFields setting tracingType,
                            // overwrites tracingUrl with that type's defaultUrl.
                            val btn = bindEnum(radioButton(type.tittle).align(AlignX.FILL).selected(type == tracingType.get()), tracingType, type).applyToComponent {
                                addItemListener { event ->
                                    if (event.stateChange == ItemEvent.SELECTED) {
                                        tracingUrl.set(type.defaultUrl)
                                    }
                                }
                            }
                            // The OTLP choice is offered only while the OTEL bridge is selected.
                            if (type == TracingType.OTLP)
                                btn.visibleIf(isVisibleOtlp)
                        }
                    }
                }
                row(SpringCloudBundle.title("spring.sleuth.tracing.url")) {
                    textField().bindText(tracingUrl).align(AlignX.FILL)
                }.visibleIf(tracingType) { tracingType.get() != TracingType.NONE }
                row(SpringCloudBundle.title("spring.sleuth.api.token")) {
                    textField().bindText(wavefrontApiKey).align(AlignX.FILL)
                }.visibleIf(tracingType) { tracingType.get() == TracingType.WAVEFRONT }
                row(SpringCloudBundle.title("spring.sleuth.sampling.probability")) {
                    // The slider covers 0 to 100 percent with ticks every 10 and 50. It is tied to
                    // the integer percent property through the local bind helper.
                    bind(slider(0, 100, 10, 50).labelTable(mapOf(
                            0 to JLabel("0%"),
                            10 to JLabel("10%"),
                            50 to JLabel("50%"),
                            100 to JLabel("100%")
                    )).showValueHint().align(AlignX.FILL), probability)
                }.visibleIf(tracingType) { tracingType.get() != TracingType.NONE }
            }.addExpandedListener { updateSizeDialog() }
        }
    }

    override fun getHelpId(): String =
        if (SpringUtil.isBoot3(module.project))
            SpringCloudHelpConstants.Sleuth.micrometerTracing
        else
            SpringCloudHelpConstants.Sleuth.sleuth

    fun getModel(): SleuthConfigureModel {
        // The percent is turned back into a fraction, so a slider value of 25 gives 0.25.
        return SleuthConfigureModel(
                applicationName = applicationName.get(),
                bridgeType = bridgeType.get(),
                loggingPattern = loggingPattern.get(),
                tracingType = tracingType.get(),
                tracingUrl = tracingUrl.get(),
                wavefrontApiKey = wavefrontApiKey.get(),
                probability = probability.get() / 100.toDouble()
        )
    }

    /**
     * tracingUrl is not assigned here. It changes only when setting tracingType changes the
     * selected reporter button.
     */
    private fun updateFields(model: SleuthConfigureModel) {
        applicationName.set(model.applicationName)
        bridgeType.set(model.bridgeType)
        loggingPattern.set(model.loggingPattern)
        tracingType.set(model.tracingType)
        wavefrontApiKey.set(model.wavefrontApiKey)
        probability.set((model.probability * 100).toInt())
    }

    override fun commit() {
        // Writes the current model to the module, using the property source selected at commit
        // time.
        SleuthConfigurer(HModule.of(module), getModel(),
                propertySourceProp.get()
        ).configure(true)
    }

    override fun updateSizeDialog() {
        // Deferred to a later event so the group's new layout is in place. The width is kept, the
        // height is set to 0, and nothing happens when the window is absent or not showing.
        SwingUtilities.invokeLater { window?.let {
            if (it.isShowing) it.setSize(it.width, 0) }
        }
    }

    // Two-way binding between a radio button and the enum value it represents
    private fun <T> bindEnum(cell: Cell<JBRadioButton>, property: GraphProperty<T>, currentValue: T): Cell<JBRadioButton> {
        // The flag stops feedback between the two listeners. When the property updates the button,
        // the button's listener sees the flag held and does not write back, and the reverse holds
        // too. Each radio button gets its own flag.
        val mutex = AtomicBoolean()
        property.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    // Any other enum value deselects this button.
                    cell.component.isSelected = it == currentValue
                } finally {
                    mutex.set(false)
                }
            }
        }
        cell.component.addItemListener {
            // Deselection events are ignored, because the button that becomes selected sets the
            // property itself.
            if (it.stateChange == ItemEvent.SELECTED && mutex.compareAndSet(false, true)) {
                try {
                    property.set(currentValue)
                } finally {
                    mutex.set(false)
                }
            }
        }
        return cell
    }

    // Two-way binding between a slider and an integer property
    private fun bind(cell: Cell<JSlider>, property: GraphProperty<Int>): Cell<JSlider> = cell.apply {
        // The slider starts at the property's current value.
        component.value = property.get()
        val mutex = AtomicBoolean()
        property.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    component.value = it
                } finally {
                    mutex.set(false)
                }
            }
        }
        // Change events arrive on every step while dragging, so the property follows the slider
        // continuously, while the guard drops echoes from property-driven updates.
        component.addChangeListener {
            if (mutex.compareAndSet(false, true)) {
                try {
                    (it.source as? JSlider)?.let { slider ->
                        property.set(slider.value)
                    }
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
}
