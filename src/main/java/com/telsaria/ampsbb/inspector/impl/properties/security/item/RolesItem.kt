/*
 * Edits a role-valued property, offering as choices the roles that RoleService finds in the module
 * that owns the edited property file. The service is looked up once per item from the project. The
 * option list is rebuilt on each getOptions call, so it follows the module's current roles.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.service.RoleService
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project

class RolesItem(
    project: Project,
    model: PropertySourceSpringInspectorModel,
    propertyKey: String,
    name: String,
    emptyToNull: Boolean = true,
    tooltip: String? = null,
    prompt: String? = null
) : StringPropertyPTableItem(model, propertyKey, name, emptyToNull, tooltip, prompt),
    OptionsTableItem<String> {

    /**
     * Fetched at construction, so the project passed in must be the one that owns the model's
     * file.
     */
    private val roleService = RoleService.getInstance(project)

    override fun getOptions(): LinkedHashSet<String> {
        val module = ModuleUtil.findModuleForFile(model.propertySource.file)
        // When the file belongs to no module, no roles are offered and the set is empty.
        return if (module != null)
            LinkedHashSet(roleService.collectRoles(module))
        else
            LinkedHashSet()
    }

    override fun getDefaultValue(): String? {
        // The default is the base item's inputPrompt, not an empty string as in the enum-backed
        // items.
        return inputPrompt
    }

    override fun isStrict(): Boolean {
        return false
    }
}
