/*
 * Shows one cloud config provider as an on/off row in a property-source inspector table. The row's
 * value is read from CloudConfigServerManager's enabled set for the given context. Toggling the
 * row writes back through the same manager inside a write command.
 */
package com.telsaria.ampsbb.cloud.server.inspector

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigServerManager
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.intellij.openapi.command.WriteCommandAction

class EnableConfigurationItem(
        model: PropertySourceSpringInspectorModel,
        val provider: CloudConfigProvider<*>,
        val context: CloudConfigContext
) : BooleanPTableItem<PropertySourceSpringInspectorModel>(model) {

    private val cloudConfigManager = CloudConfigServerManager.getInstance(model.project)

    override fun getName(): String
        = SpringCloudBundle.message("spring.cloud.config.server.profile.enable")

    /**
     * The row is checked when the provider's profile name is in the manager's enabled set for this
     * context. Nothing is cached.
     */
    override fun doGetValue(): Boolean =
            cloudConfigManager.getEnabledConfigurations(context).contains(provider.presentation.profileName)

    override fun setValue_(value: Boolean?) {
        // A null value counts as disabled, because only value == true enables the profile.
        WriteCommandAction.runWriteCommandAction(
                project,
                "Enable ${provider.presentation.profileName} cloud config storage",
                null,
                Runnable { cloudConfigManager.setEnabledConfiguration(context, provider.presentation.profileName, value == true) }
        )
    }

}
