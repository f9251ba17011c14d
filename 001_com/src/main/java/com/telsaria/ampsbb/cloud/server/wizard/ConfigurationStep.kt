package com.telsaria.ampsbb.cloud.server.wizard

import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

class ConfigurationStep<T: CloudConfigServerModel.ConfigModel>(
    context: CloudConfigContext,
    val provider: CloudConfigProvider<T>,
    val model: T,
) : CloudConfigServerStep(context) {

    override val caption: String
        get() = provider.presentation.name

    /**
     * Created once per step, so the same configurable backs both the shown panel and validation.
     */
    private val panel: CloudConfigConfigurable<T> = provider.configurationConfigurable(context, model)

    override fun getHelpID(): String = provider.presentation.helpId ?: super.getHelpID()

    /**
     * Validators are registered on each call, so every fresh panel is tied to this step.
     */
    override fun getComponent(): JComponent = panel.panel().apply {
        registerValidators(this@ConfigurationStep)
    }

    /**
     * Writes panel values into the model whether the user pressed Next or Finish.
     */
    override fun _commit(finishChosen: Boolean) {
        panel.apply()
    }

    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }
}
