/*
 * Adds an inspector row for a client authentication method, with the key and labels supplied by
 * the caller. The base item stores a plain string, and OptionsTableItem offers the
 * ClientAuthenticationMethod values as choices.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

class ClientAuthenticationMethodItem(model: PropertySourceSpringInspectorModel, propertyKey: String,
                            name: String, emptyToNull: Boolean = true, tooltip: String? = null, prompt: String? = null)
    : StringPropertyPTableItem(model, propertyKey, name, emptyToNull, tooltip, prompt), OptionsTableItem<String> {

    override fun getOptions(): LinkedHashSet<String> {
        // Each option is an entry's value, kept in declaration order by the LinkedHashSet, with
        // any repeated value listed once.
        return LinkedHashSet(ClientAuthenticationMethod.entries
            .map { it.value })
    }

    override fun getDefaultValue(): String {
        return ""
    }
}
