/*
 * Palette entry for a default-user security setup with a fixed caption and the role icon. It gets
 * its configuration provider from the project by passing DefaultUserConfigurationProvider's class
 * token to SecurityConfigurationProvider.provider.
 */
package com.telsaria.ampsbb.palette.security

import com.telsaria.ampsbb.facet.security.dialog.providers.DefaultUserConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class DefaultUserItem: SecurityConfigurationItem() {

    override fun getCaption(): String {
        return "Default User"
    }

    override fun getIcon() = SpringIcons.Security.roleIcon

    override fun configurationProvider(project: Project): SecurityConfigurationProvider<*> {
        return SecurityConfigurationProvider.provider(project, DefaultUserConfigurationProvider::class.java)
    }
}
