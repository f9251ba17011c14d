/*
 * Edits spring.security.filter.dispatcher-types in the inspector and offers the
 * FilterDispatcherType entries as choices. Values pass through a case conversion in both
 * directions. Writes go through setValue_, and reads come back through doGetValue.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.security.FilterDispatcherType
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringSecurityBundle

class DispatcherTypesItem(model: PropertySourceSpringInspectorModel):
    StringPropertyPTableItem(
        model,
        "spring.security.filter.dispatcher-types",
        SpringSecurityBundle.message("spring.security.filter.dispatcher-types.name")
    ),
    OptionsTableItem<String> {

    // Stored in lower case, shown in upper case to match the option names
    override fun setValue_(value: String?) {
        // A null value stays null because of the safe call, so clearing the property is not
        // affected by the conversion.
        super.setValue_(value?.lowercase())
    }

    override fun doGetValue(): String? {
        // Example: a stored "async,request" is returned as "ASYNC,REQUEST".
        return super.doGetValue()?.uppercase()
    }

    override fun getTooltipText(): String {
        return SpringSecurityBundle.message("spring.security.filter.dispatcher-types.tooltip")
    }

    override fun getOptions(): LinkedHashSet<String> {
        return LinkedHashSet(FilterDispatcherType.entries
            .map { it.toString() })
    }

    /**
     * Returns a fixed false for every value, unlike the enum-backed items that do not override
     * this.
     */
    override fun isStrict(): Boolean {
        return false
    }

    override fun getDefaultValue(): String {
        // The default joins the three entries with commas, using the same toString form that
        // getOptions lists, so the default lines up with the option texts.
        return listOf(FilterDispatcherType.ASYNC, FilterDispatcherType.REQUEST, FilterDispatcherType.ERROR).joinToString(",")
    }
}
