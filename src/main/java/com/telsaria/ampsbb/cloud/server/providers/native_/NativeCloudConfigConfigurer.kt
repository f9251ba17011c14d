/*
 * Copies the three native-backend settings from a NativeCloudConfigModel into the Spring property
 * source held by the base configurer, under the spring.cloud.config.server.native keys. Each write
 * also passes the matching value from NativeCloudConfigModel.DEFAULT, so the model, inspector and
 * panel share one set of defaults.
 */
package com.telsaria.ampsbb.cloud.server.providers.native_

import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurer
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.facet.SpringModuleConfigurer

internal class NativeCloudConfigConfigurer(
    provider: NativeCloudConfigProvider,
    context: CloudConfigContext,
    model: NativeCloudConfigModel,
    parent: SpringModuleConfigurer? = null
) : CloudConfigConfigurer<NativeCloudConfigModel>(
    provider, context, model, parent) {

    override fun writeModel() {
        // With no property source nothing is written. Booleans are passed as text, so a
        // failOnError of false is sent as "false" alongside the default "false".
        propertySource?.let { propertySource ->
            val default = NativeCloudConfigModel.DEFAULT

            propertySource.updateOrDeleteProperty(
                "spring.cloud.config.server.native.search-locations",
                model.searchLocations, defaultValue = default.searchLocations
            )
            propertySource.updateOrDeleteProperty(
                "spring.cloud.config.server.native.add-label-locations",
                model.addLabelLocations.toString(), defaultValue = default.addLabelLocations.toString()
            )
            propertySource.updateOrDeleteProperty(
                "spring.cloud.config.server.native.fail-on-error",
                model.failOnError.toString(), defaultValue = default.failOnError.toString()
            )
        }
    }
}
