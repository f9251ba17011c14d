/*
 * Builds the inspector view for the JDBC config server provider. It is a list of property-table
 * items bound to the context's property source, plus a name and icon for display. Each item gets
 * this model as its owner. Default values come from JdbcCloudConfigModel.DEFAULT.
 */
package com.telsaria.ampsbb.cloud.server.providers.jdbc

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.inspector.EnableConfigurationItem
import com.telsaria.ampsbb.cloud.server.providers.jdbc.items.SqlQueryQueryItem
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

/**
 * context.propertySource must be non-null when this is constructed, or the !! throws a
 * NullPointerException.
 */
class JdbcCloudConfigInspectorModel(
    val provider: CloudConfigProvider<*>,
    val context: CloudConfigContext
) : PropertySourceSpringInspectorModel(context.propertySource!!) {
    /**
     * Items appear in the order they are added: enable switch, SQL query, default label, then
     * fail-on-error.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {
        with(JdbcCloudConfigModel.DEFAULT) {
            item(EnableConfigurationItem(this@JdbcCloudConfigInspectorModel, provider, context))
            // The SQL item receives DEFAULT's sql as its default, the SELECT over PROPERTIES with
            // three ? parameters.
            item(SqlQueryQueryItem(this@JdbcCloudConfigInspectorModel, this.sql))
            item(
                StringPropertyPTableItem(
                    this@JdbcCloudConfigInspectorModel,
                    "spring.cloud.config.server.jdbc.default-label",
                    SpringCloudBundle.message("spring.cloud.config.server.jdbc.defaultLabel"),
                    defaultValue = this@with.defaultLabel
                )
            )
            // The Boolean item's default is DEFAULT.failOnError, which is true, and its tooltip
            // reuses the text the settings panel shows as context help.
            item(
                BooleanPropertyPTableItem(
                    this@JdbcCloudConfigInspectorModel,
                    "spring.cloud.config.server.jdbc.fail-on-error",
                    SpringCloudBundle.message("spring.cloud.config.server.jdbc.failOnError"), this.failOnError,
                SpringCloudBundle.message("spring.cloud.config.server.jdbc.failOnError.tooltip")
            ))
        }
    }

    /**
     * Gives the inspector its display name and the JDBC provider icon, with null for the second
     * argument.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation = InspectorModel.InfoPresentation(
            SpringCloudBundle.message("cloud.config.server.jdbc.name"),
            null, CloudIcons.Providers.jdbc
        )
}
