/*
 * Builds the settings form for the native backend and binds each control to a field of the shared
 * NativeCloudConfigModel. The controls change the model only when the panel is applied, and both
 * apply and validateAll do that.
 */
package com.telsaria.ampsbb.cloud.server.providers.native_

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.util.emptyExpandableText
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class NativeCloudConfigPanel(
    private val context: CloudConfigContext,
    override val model: NativeCloudConfigModel
) : CloudConfigConfigurable<NativeCloudConfigModel> {

    /**
     * The panel is built once, when the object is created, so its bindings always target the model
     * passed to the constructor.
     */
    private val panel = panel {
        val default = NativeCloudConfigModel.DEFAULT

        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.server.profile.enable"))
                .bindSelected(model::isEnabled)
        }

        row(SpringCloudBundle.title("spring.cloud.config.server.native.searchLocations")) {
            expandableTextField()
                .bindText(model::searchLocations)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.native.searchLocations.tooltip"))
                .comment(SpringCloudBundle.message("spring.cloud.config.server.native.searchLocations.comment"))
                .emptyExpandableText(default.searchLocations)
                .align(AlignX.FILL)
        }

        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.server.native.addLabelLocations"))
                .bindSelected(model::addLabelLocations)
            // The help icons reuse the tooltip texts that the inspector shows for the same
            // properties.
            contextHelp(SpringCloudBundle.message("spring.cloud.config.server.native.addLabelLocations.tooltip"))
        }

        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.server.native.failOnError"))
                .bindSelected(model::failOnError)
            contextHelp(SpringCloudBundle.message("spring.cloud.config.server.native.failOnError.tooltip"))
        }
    }

    override fun panel() = panel

    override fun apply() {
        panel.apply()
    }

    override fun validateAll(): List<ValidationInfo> {
        // Because the panel is applied before validation, the model already holds the entered
        // values even when validation then reports errors.
        panel.apply()
        return panel.validateAll()
    }

    /**
     * Nothing to release.
     */
    override fun dispose() {}
}
