/*
 * Holds the native backend settings, and DEFAULT supplies reference values for every field.
 */
package com.telsaria.ampsbb.cloud.server.providers.native_

import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel

class NativeCloudConfigModel(
    isEnabled: Boolean = false,
    var searchLocations: String = DEFAULT.searchLocations,
    var addLabelLocations: Boolean = true,
    var failOnError: Boolean = false
) : CloudConfigServerModel.ConfigModel(isEnabled) {

    companion object {
        /**
         * searchLocations is passed explicitly because the parameter default reads DEFAULT, which
         * is still uninitialised while DEFAULT itself is being built.
         */
        val DEFAULT = NativeCloudConfigModel(
            searchLocations = "classpath:/,classpath:/config/,file:./,file:./config/"
        )
    }
}
