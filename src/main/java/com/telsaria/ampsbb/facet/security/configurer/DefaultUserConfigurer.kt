/*
 * Copies the first DefaultUserModel into the user name, password and roles properties of the
 * property source, then navigates to that file. Nothing happens without such a model.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampjpb.util.navigateToElement
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.DefaultUserModel

class DefaultUserConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent) {

    override fun doConfigure() {
        model.securityModels.filterIsInstance<DefaultUserModel>().firstOrNull()?.let { userModel ->
            propertySource?.let {
                it.updateOrDeleteProperty("spring.security.user.name") { userModel.name }
                it.updateOrDeleteProperty("spring.security.user.password") { userModel.password }
                // Roles are trimmed and comma-joined, e.g. [" ADMIN", "USER "] gives "ADMIN,USER".
                it.updateOrDeleteProperty("spring.security.user.roles") { userModel.roles.joinToString(",") { it.trim() } }
            }
            // Navigation is skipped when there is no property source or it has no file.
            propertySource?.file?.navigateToElement()
        }
    }
}
