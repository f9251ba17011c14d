/*
 * Registers a module type under the ID SPRING_MODULE; SpringModuleBuilder reuses its name,
 * description and icon, and each createModuleBuilder call returns a fresh SpringModuleBuilder.
 */
package com.telsaria.ampsbb.create

import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.module.ModuleTypeManager
import javax.swing.Icon

class SpringBuddyModuleType() : ModuleType<SpringModuleBuilder>(ID) {

    override fun createModuleBuilder(): SpringModuleBuilder {
        return SpringModuleBuilder()
    }

    override fun getName(): String {
        return "Spring Boot Project"
    }

    override fun getDescription(): String {
        return "Create new Spring Boot project"
    }

    override fun getNodeIcon(isOpened: Boolean): Icon {
        return SpringIcons.Configurations.configurationsIcon
    }

    companion object {
        const val ID: String = "SPRING_MODULE"

        fun getInstance(): SpringBuddyModuleType {
            // The cast throws if whatever is registered under ID is not a SpringBuddyModuleType.
            return ModuleTypeManager.getInstance().findByID(ID) as SpringBuddyModuleType
        }
    }
}
