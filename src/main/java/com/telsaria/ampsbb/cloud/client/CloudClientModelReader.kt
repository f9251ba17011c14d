/*
 * Builds a CloudConfigureModel from a property source's spring.cloud.config.* keys and
 * spring.config.import, and caches it on the source's file under a fixed key. With no source, no
 * file, or a null cached result, a default model is returned. The defaults for absent keys mirror
 * those CloudClientConfigurer passes when writing them back.
 */
package com.telsaria.ampsbb.cloud.client

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertySource

object CloudClientModelReader {

    fun readModel(propertySource: PropertySource?): CloudConfigureModel {
        if (propertySource != null) {
            val file = propertySource.file
            if (file != null) {
                // The lambda builds the model from the current property values and is stored on
                // the file under this key.
                file.cachedValue("cloud-configure-model") {
                    // Only the exact text "false" disables the client, so absent or any other
                    // value gives true.
                    val enabled: Boolean = propertySource.getPropertyValue("spring.cloud.config.enabled") != "false"//if absent then true
                    // Missing string properties become "", so the model's string fields are never
                    // null.
                    val import: String = propertySource.getPropertyValue("spring.config.import") ?: ""
                    val requestReadTimeout: String = propertySource.getPropertyValue("spring.cloud.config.request-read-timeout") ?: ""
                    val requestConnectTimeout: String = propertySource.getPropertyValue("spring.cloud.config.request-connect-timeout") ?: ""
                    val name: String = propertySource.getPropertyValue("spring.cloud.config.name") ?: ""
                    val label: String = propertySource.getPropertyValue("spring.cloud.config.label") ?: ""
                    val username: String = propertySource.getPropertyValue("spring.cloud.config.username") ?: ""
                    val password: String = propertySource.getPropertyValue("spring.cloud.config.password") ?: ""
                    val token: String = propertySource.getPropertyValue("spring.cloud.config.token") ?: ""
                    // The comparisons are exact and case-sensitive: "FALSE" still gives true for
                    // allow-override and override-system-properties.
                    val allowOverride = propertySource.getPropertyValue("spring.cloud.config.allow-override") != "false"
                    // override-none is the reverse case: it is true only for the exact text
                    // "true", and absent gives false.
                    val overrideNone = propertySource.getPropertyValue("spring.cloud.config.override-none") == "true"
                    val overrideSystemProperties = propertySource.getPropertyValue("spring.cloud.config.override-system-properties") != "false"
                    CloudConfigureModel(
                            enabled = enabled,
                            import = import,
                            requestReadTimeout = requestReadTimeout,
                            requestConnectTimeout = requestConnectTimeout,
                            name = name,
                            label = label,
                            username = username,
                            password = password,
                            token = token,
                            allowOverride = allowOverride,
                            overrideSystemProperties = overrideSystemProperties,
                            overrideNone = overrideNone,
                    )
                }?.let {
                    // This is a non-local return from readModel, so a non-null cached model skips
                    // the default below.
                    return@readModel it
                }

            }
        }
        // Reached when the source or its file is null, or the cached value is null.
        return CloudConfigureModel()
    }
}
