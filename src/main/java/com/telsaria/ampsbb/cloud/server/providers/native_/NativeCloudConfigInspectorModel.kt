/*
 * Describes the inspector view of the native config-server settings: a table of rows that edit the
 * Spring properties in the context's property source, plus the title and icon shown for it. Each
 * row uses the same property name the configurer writes and takes its default from
 * NativeCloudConfigModel.DEFAULT, so the inspector, panel and configurer agree on keys and
 * defaults.
 */
package com.telsaria.ampsbb.cloud.server.providers.native_

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.inspector.EnableConfigurationItem
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

/**
 * The constructor applies !! to context.propertySource, so creating this model for a context
 * without a property source throws NullPointerException.
 */
class NativeCloudConfigInspectorModel(
    val provider: CloudConfigProvider<*>,
    val context: CloudConfigContext
) : PropertySourceSpringInspectorModel(context.propertySource!!) {

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            val default = NativeCloudConfigModel.DEFAULT

            // The enable row comes first, and the other rows follow in the order they are added
            // here: the locations as text, then the two flags as booleans.
            item(EnableConfigurationItem(this@NativeCloudConfigInspectorModel, provider, context))
            item(
                StringPropertyPTableItem(
                    this@NativeCloudConfigInspectorModel, "spring.cloud.config.server.native.search-locations",
                    SpringCloudBundle.message("spring.cloud.config.server.native.searchLocations"),
                    tooltip = SpringCloudBundle.message("spring.cloud.config.server.native.searchLocations.tooltip"),
                    defaultValue = default.searchLocations
                )
            )
            // The add-label-locations default is true and the fail-on-error default is false, both
            // read from DEFAULT rather than repeated here.
            item(
                BooleanPropertyPTableItem(
                    this@NativeCloudConfigInspectorModel, "spring.cloud.config.server.native.add-label-locations",
                    SpringCloudBundle.message("spring.cloud.config.server.native.addLabelLocations"),
                    tooltip = SpringCloudBundle.message("spring.cloud.config.server.native.addLabelLocations.tooltip"),
                    defaultValue = default.addLabelLocations
                )
            )
            item(
                BooleanPropertyPTableItem(
                    this@NativeCloudConfigInspectorModel, "spring.cloud.config.server.native.fail-on-error",
                    SpringCloudBundle.message("spring.cloud.config.server.native.failOnError"),
                    tooltip = SpringCloudBundle.message("spring.cloud.config.server.native.failOnError.tooltip"),
                    defaultValue = default.failOnError
                )
            )
        }
    }

    /**
     * Shows the native provider name and icon, with no second line of text.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation
        = InspectorModel.InfoPresentation(
            SpringCloudBundle.message("cloud.config.server.native.name"),
            null,
            CloudIcons.Providers.native
        )
}
