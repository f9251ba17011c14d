/*
 * Builds a NativeCloudConfigModel from the context's active property source and is registered as a
 * project-level service. It returns null when there is no property source or when no key starts
 * with the native prefix, so a model exists only when native properties are present. Whether the
 * back end is enabled comes separately, from the config server manager's list of enabled
 * configurations.
 */
package com.telsaria.ampsbb.cloud.server.providers.native_

import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigServerManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * Spring Cloud Config server native configuration reader.
 */
@Service(Service.Level.PROJECT)
internal class NativeCloudConfigReader(val project: Project) {

    fun readModel(context: CloudConfigContext): NativeCloudConfigModel? {
        val activePropertySource = context.propertySource ?: return null
        val enabledProfiles = CloudConfigServerManager.getInstance(project)
            .getEnabledConfigurations(context)
        // Enablement depends only on "native" being in that list, so a model with properties can
        // still come back with isEnabled false.
        val isEnabled = NativeCloudConfigProvider.PROFILE_NAME in enabledProfiles
        val hasProperties =
            activePropertySource.properties.any { it.key.startsWith(NativeCloudConfigProvider.NATIVE_PREFIX) }
        if (!hasProperties) {
            return null
        }
        val model = NativeCloudConfigModel()

        model.isEnabled = isEnabled
        activePropertySource.getPropertyValue("${NativeCloudConfigProvider.NATIVE_PREFIX}.search-locations")?.let {
            model.searchLocations = it
        }
        activePropertySource.getPropertyValue("${NativeCloudConfigProvider.NATIVE_PREFIX}.add-label-locations")?.let {
            // Only the exact lower-case string "true" sets the flag. "TRUE" or "yes" gives false,
            // and a missing key leaves the model's default in place.
            model.addLabelLocations = it == "true"
        }
        activePropertySource.getPropertyValue("${NativeCloudConfigProvider.NATIVE_PREFIX}.fail-on-error")?.let {
            model.failOnError = it == "true"
        }
        return model
    }
}
