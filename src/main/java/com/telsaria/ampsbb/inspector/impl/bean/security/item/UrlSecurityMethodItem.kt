/*
 * String security item that suggests the full URL of each endpoint collected for the model's
 * module. The list is not strict, so other text may still be typed.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.telsaria.ampsbb.service.EndpointsService

/**
 * URL security item; the options are the full URLs of the module's endpoints.
 */
class UrlSecurityMethodItem(
    model: SecurityInspectorModel,
    name: String,
    methodName: String,
    defaultValue: String? = null
) : StringSecurityMethodItem(model, name, methodName, defaultValue), OptionsTableItem<String> {
    override fun getOptions(): LinkedHashSet<String> {
        val spec = model.module
        // Without a module there are no suggestions, only an empty set.
        return if (spec != null)
            LinkedHashSet(EndpointsService.getInstance(project).collectEndpoints(spec).map { it.fullUrl() })
        else
            linkedSetOf()
    }

    override fun getDefaultValue(): String? = default

    override fun isStrict(): Boolean = false
}
