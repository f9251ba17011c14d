/*
 * Edits a URL-valued property, offering as choices the full URLs of the endpoints that
 * EndpointsService finds in the module of the edited file. The lookup runs on every getOptions
 * call. If the file or its module is missing, the option list is empty.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.service.EndpointsService

class UrlPropertyPTableItem(
    model: PropertySourceSpringInspectorModel,
    propertyKey: String,
    name: String,
    emptyToNull: Boolean = true,
    tooltip: String? = null,
    prompt: String? = null
) : StringPropertyPTableItem(model, propertyKey, name, emptyToNull, tooltip, prompt),
    OptionsTableItem<String> {

    override fun getOptions(): LinkedHashSet<String> {
        val file = model.propertySource.file
        if (file != null) {
            val module = file.module
            if (module != null) {
                // The service comes from the base item's project. Endpoints that map to the same
                // fullUrl appear only once, at their first position.
                return LinkedHashSet(EndpointsService.getInstance(project).collectEndpoints(module).map { it.fullUrl() })
            }
        }

        return LinkedHashSet()
    }

    /**
     * Returns a constant false, the same as RolesItem, whose options are also computed from the
     * project.
     */
    override fun isStrict(): Boolean {
        return false
    }
}
