/*
 * Copies the JDBC config server settings from a JdbcCloudConfigModel into the module's property
 * source. writeModel reads the editable model and compares sql and fail-on-error against
 * JdbcCloudConfigModel.DEFAULT, passing those defaults along as defaultValue.
 */
package com.telsaria.ampsbb.cloud.server.providers.jdbc

import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurer
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.facet.SpringModuleConfigurer

class JdbcCloudConfigConfigurer(
    provider: JdbcCloudConfigProvider, context: CloudConfigContext,
    model: JdbcCloudConfigModel,
    parent: SpringModuleConfigurer? = null
) : CloudConfigConfigurer<JdbcCloudConfigModel>(provider, context, model, parent) {
    override fun writeModel() {
        // When there is no property source, nothing is written and the call does nothing.
        propertySource?.let { propertySource ->
            with(JdbcCloudConfigModel.DEFAULT) {
                propertySource.updateOrDeleteProperty(
                    "spring.cloud.config.server.jdbc.sql", this@JdbcCloudConfigConfigurer.model.sql, defaultValue = this.sql,
                )
                // Unlike sql and fail-on-error, default-label is passed with no defaultValue, even
                // though DEFAULT holds "master".
                propertySource.updateOrDeleteProperty("spring.cloud.config.server.jdbc.default-label", this@JdbcCloudConfigConfigurer.model.defaultLabel)
                // The Boolean goes out as its text form, so true is written as "true" and checked
                // against the default's "true".
                propertySource.updateOrDeleteProperty(
                    "spring.cloud.config.server.jdbc.fail-on-error", this@JdbcCloudConfigConfigurer.model.failOnError.toString(),
                    defaultValue = this.failOnError.toString()
                )
            }
        }
    }

}
