/*
 * Adds an inspector row for an authorization grant type, with the property key, name, tooltip and
 * prompt all given by the caller. The choices come from the AuthorizationGrantType enum, and the
 * value is stored as a plain string by the base item.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

class AuthorizationGrantTypeItem(model: PropertySourceSpringInspectorModel, propertyKey: String,
                            name: String, emptyToNull: Boolean = true, tooltip: String? = null, prompt: String? = null)
    : StringPropertyPTableItem(model, propertyKey, name, emptyToNull, tooltip, prompt), OptionsTableItem<String> {

    override fun getOptions(): LinkedHashSet<String> {
        // Options use each entry's value rather than toString, in enum order, so the listed text
        // is exactly what gets written to the property.
        return LinkedHashSet(AuthorizationGrantType.entries
            .map { it.value })
    }

    override fun getDefaultValue(): String {
        return ""
    }
}
