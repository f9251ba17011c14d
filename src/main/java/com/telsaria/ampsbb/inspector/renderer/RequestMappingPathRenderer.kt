/*
 * Renders a request mapping path cell by drawing the class-level path in grey ahead of the item's
 * own value, and adds a grey slash between them when neither side supplies one.
 */
package com.telsaria.ampsbb.inspector.renderer

import com.telsaria.ampintellij.ui.ptable.DefaultRenderer
import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingPathItem
import com.intellij.ui.SimpleTextAttributes

class RequestMappingPathRenderer : DefaultRenderer() {

    override fun appendValue(table: PTable, propertyItem: PTableItem<*>, selected: Boolean, hasFocus: Boolean) {
        if (propertyItem is ClassRequestMappingPathItem) {
            // Only items with a known class-level path get a grey prefix; the item's own value is
            // appended afterwards by the default renderer.
            propertyItem.pathValue?.let {
                this.append(it, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                val valueText = propertyItem.value
                // For example, "/api" with value "users" shows "/api/users". A blank value, or a
                // path that already ends with "/", or a value that starts with "/", adds no slash.
                if (valueText != null
                        && !it.endsWith("/")
                        && !valueText.isBlank()
                        && !valueText.startsWith("/")) {
                    this.append("/", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }

        super.appendValue(table, propertyItem, selected, hasFocus)
    }
}
