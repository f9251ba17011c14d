/*
 * Describes a module's default user, starting from the name user and a placeholder password. Each
 * value is replaced by its spring.security.user.* property when that property is present. The
 * source stays DEFAULT unless at least one of the three properties is found, in which case it
 * becomes PROPERTIES. With no property source, the defaults are returned unchanged.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.security.DefaultUserModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class DefaultUserReader(project: Project) : BaseSecurityModelReader<DefaultUserModel>(project, "") {
    companion object {
        /**
         * This text is shown in place of a real password when none is configured.
         */
        const val DEFAULT_PASSWORD = "<Random generated UUID>"
    }

    override fun readModel(module: Module, configurationClass: UClass?): DefaultUserModel? {
        val model = DefaultUserModel()
        model.source = SecurityModelSource.DEFAULT
        model.name = "user"
        model.password = DEFAULT_PASSWORD
        var isAnyConfigured = false
        val source = propertySource(module)
        if (source != null) {
            val userName = source.getPropertyValue("spring.security.user.name")
            if (userName != null) {
                model.name = userName
                isAnyConfigured = true
            }
            val password: String? = source.getPropertyValue("spring.security.user.password")
            if (password != null) {
                model.password = password
                isAnyConfigured = true
            }
            val roles = source.getPropertyValue("spring.security.user.roles")
            if (roles != null) {
                // Roles are split on commas and trimmed, so "ADMIN, USER" becomes [ADMIN, USER].
                model.roles = roles.split(",").map { it.trim() }
                isAnyConfigured = true
            }
        }
        if (isAnyConfigured) model.source = SecurityModelSource.PROPERTIES
        return model
    }
}
