/*
 * Shows a provider's configuration UI in a modal dialog and exposes the model it edits. The
 * provider builds a configurable from the context and initial model. The dialog uses that
 * configurable's panel as its content and its validateAll results as its validation, and Disposer
 * ties the configurable's lifetime to the dialog.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel.ConfigModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import java.awt.Dimension
import javax.swing.JComponent

class CloudConfigProviderDialog<T : ConfigModel>(context: CloudConfigContext,
                                                 private val provider: CloudConfigProvider<T>,
                                                 model: ConfigModel) : HDialogWrapper(context.module.project), Disposable {
    @Suppress("UNCHECKED_CAST")
    private val configConfigurable: CloudConfigConfigurable<T> = provider.configurationConfigurable(context, model as T)
    val model: T

    init {
        init()
        Disposer.register(this, configConfigurable)
        title = provider.presentation.name
        contentPane.minimumSize = Dimension(700, 600)

        // Read from the configurable, so callers get whatever instance it edits.
        this.model = configConfigurable.model
    }

    override fun createCenterPanel(): JComponent {
        return configConfigurable.panel().apply { registerValidators(this@CloudConfigProviderDialog) }
    }

    override fun doValidateAll(): MutableList<ValidationInfo> {
        return configConfigurable.validateAll().toMutableList()
    }

    override fun getHelpId(): String? {
        return provider.presentation.helpId
    }

    override fun dispose() {
        super.dispose()
    }
}
