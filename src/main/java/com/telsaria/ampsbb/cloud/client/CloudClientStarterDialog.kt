/*
 * Edits Spring Cloud Config client settings for a module and, on commit, passes them to
 * CloudClientConfigurer along with the chosen property source. Each field of CloudConfigureModel
 * is mirrored by an observable property from one shared PropertyGraph, and the form controls are
 * bound to those properties. When the property-source field fires its callback,
 * CloudClientModelReader reads a model and updateFields pushes it into every property. getModel
 * turns the current property values back into a new CloudConfigureModel, and commit uses that
 * snapshot.
 */
package com.telsaria.ampsbb.cloud.client

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getScaled
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.ui.createPropertySourceField
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.intValidation
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.JComponent

/**
 * isNewConfiguration decides whether the first checkbox is the actuator-refresh toggle or the
 * enabled toggle. The hidden one keeps its initial value, which getModel still returns unless
 * updateFields overwrites it.
 */
class CloudClientStarterDialog(springStarter: CloudClientSpringStarter,
                               val initialModel: CloudConfigureModel,
                               val module: Module,
                               val propertySource: PropertySource?,
                               private val isNewConfiguration: Boolean = false) : HDialogWrapper(springStarter.project) {

    /**
     * All properties below come from this single graph, so each field is a separate observable
     * value that both the UI and updateFields write to.
     */
    private val propertyGraph = PropertyGraph()

    private val actuatorRefresh = propertyGraph.property(initialModel.isActuatorRefresh)
    private val enabled = propertyGraph.property(initialModel.enabled)
    private val import = propertyGraph.property(initialModel.import)

    /**
     * Timeouts are kept as text, not numbers. A blank value therefore reaches the model as "", and
     * numeric checking happens only in the form through intValidation.
     */
    private val requestReadTimeout = propertyGraph.property(initialModel.requestReadTimeout)
    private val requestConnectTimeout = propertyGraph.property(initialModel.requestConnectTimeout)

    private val name = propertyGraph.property(initialModel.name)
    private val label = propertyGraph.property(initialModel.label)
    private val username = propertyGraph.property(initialModel.username)
    private val password = propertyGraph.property(initialModel.password)
    private val token = propertyGraph.property(initialModel.token)

    private val allowOverride = propertyGraph.property(initialModel.allowOverride)
    private val overrideNone = propertyGraph.property(initialModel.overrideNone)
    private val overrideSystemProperties = propertyGraph.property(initialModel.overrideSystemProperties)

    /**
     * Holds the property source that commit writes to. It starts as the constructor argument,
     * which may be null, and the property-source field can change it.
     */
    private val propertySourceProp = propertyGraph.property(propertySource)

    /**
     * The properties are declared before this block, so they already exist when init() runs and
     * the panel binds to them.
     */
    init {
        title = SpringCloudBundle.message("add.cloud.config.starter")
        init()

        contentPane.preferredSize = Dimension(getScaled(600), -1)
    }

    override fun createCenterPanel(): JComponent = panel {
        // Whatever this callback receives is read into a fresh model, and every bound field is
        // overwritten with it. Any edits the user has not yet committed in the form are discarded.
        createPropertySourceField(module, propertySourceProp) {
            updateFields(CloudClientModelReader.readModel(it))
        }

        // Only one of the two boolean toggles is shown, chosen by isNewConfiguration.
        if (isNewConfiguration) {
            row {
                checkBox(SpringCloudBundle.message("refresh.config.via.actuator"))
                    .bindSelected(actuatorRefresh)
            }
        } else {
            row {
                checkBox(SpringCloudBundle.message("spring.cloud.config.enabled"))
                    .bindSelected(enabled)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.enabled.tooltip"))
            }
        }

        row(SpringCloudBundle.title("spring.cloud.config.name")) {
            textField()
                .bindText(name)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.name.tooltip"))
                .emptyText("application")
                .align(AlignX.FILL)
        }
        row(SpringCloudBundle.title("spring.cloud.config.label")) {
            textField()
                .bindText(label)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.label.tooltip"))
                .align(AlignX.FILL)
        }
        // This is the only field marked mandatory. The others may be left blank and are passed on
        // as "".
        row(SpringCloudBundle.title("spring.config.import")) {
            textField()
                .bindText(import)
                .emptyText("e.g. configserver:http://myhost:8888")
                .mandatory()
                .withTooltip(SpringCloudBundle.message("spring.config.import.tooltip"))
                .align(AlignX.FILL)
        }

        // emptyText only sets placeholder text. An untouched field still holds "", not "185000".
        row(SpringCloudBundle.title("spring.cloud.config.requestReadTimeout")) {
            textField()
                .bindText(requestReadTimeout)
                .emptyText("185000")
                .intValidation()
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.requestReadTimeout.tooltip"))
                .align(AlignX.FILL)
        }
        row(SpringCloudBundle.title("spring.cloud.config.requestConnectTimeout")) {
            textField()
                .bindText(requestConnectTimeout)
                .emptyText("10000")
                .intValidation()
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.requestConnectTimeout.tooltip"))
                .align(AlignX.FILL)
        }

        // The three override checkboxes share one row, and each is followed by its own
        // context-help icon instead of a tooltip.
        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.allowOverride"))
                .bindSelected(allowOverride)
                .gap(RightGap.SMALL)
            contextHelp(SpringCloudBundle.message("spring.cloud.config.allowOverride.tooltip"))

            checkBox(SpringCloudBundle.message("spring.cloud.config.overrideNone"))
                .bindSelected(overrideNone)
                .gap(RightGap.SMALL)
            contextHelp(SpringCloudBundle.message("spring.cloud.config.overrideNone.tooltip"))

            checkBox(SpringCloudBundle.message("spring.cloud.config.overrideSystemProperties"))
                .bindSelected(overrideSystemProperties)
                .gap(RightGap.SMALL)
            contextHelp(SpringCloudBundle.message("spring.cloud.config.overrideSystemProperties.tooltip"))

        }

        // Username, password and token are grouped under a separate authentication heading. All
        // three are plain text fields bound to string properties.
        group(SpringCloudBundle.message("spring.cloud.config.authentication")){
            row(SpringCloudBundle.title("spring.cloud.config.username")) {
                textField()
                    .bindText(username)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.username.tooltip"))
                    .align(AlignX.FILL)
            }
            row(SpringCloudBundle.title("spring.cloud.config.password")) {
                textField()
                    .bindText(password)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.password.tooltip"))
                    .align(AlignX.FILL)
            }
            row(SpringCloudBundle.title("spring.cloud.config.token")) {
                textField()
                    .bindText(token)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.token.tooltip"))
                    .align(AlignX.FILL)
            }
        }
    }

    /**
     * Builds a new model from the current property values on each call. Every field is copied,
     * including the toggle that is not shown in the form.
     */
    fun getModel() = CloudConfigureModel(
        isActuatorRefresh = actuatorRefresh.get(),
        enabled = enabled.get(),
        import = import.get(),
        name = name.get(),
        label = label.get(),
        username = username.get(),
        password = password.get(),
        token = token.get(),
        requestReadTimeout = requestReadTimeout.get(),
        requestConnectTimeout = requestConnectTimeout.get(),
        allowOverride = allowOverride.get(),
        overrideSystemProperties = overrideSystemProperties.get(),
        overrideNone = overrideNone.get()
    )

    /**
     * Applies the dialog's current values to the module using whatever property source is selected
     * at this moment, which can be null.
     */
    override fun commit() {
        CloudClientConfigurer(HModule.of(module), getModel(), propertySourceProp.get()).configure()
    }

    /**
     * Sets every property, including the hidden toggle, so the form mirrors the given model
     * exactly. Because the controls are bound, they update through the property graph.
     */
    private fun updateFields(model: CloudConfigureModel) {
        actuatorRefresh.set(model.isActuatorRefresh)
        enabled.set(model.enabled)
        import.set(model.import)
        name.set(model.name)
        label.set(model.label)
        username.set(model.username)
        password.set(model.password)
        token.set(model.token)

        requestReadTimeout.set(model.requestReadTimeout)
        requestConnectTimeout.set(model.requestConnectTimeout)

        allowOverride.set(model.allowOverride)
        overrideSystemProperties.set(model.overrideSystemProperties)
        overrideNone.set(model.overrideNone)
    }
}
