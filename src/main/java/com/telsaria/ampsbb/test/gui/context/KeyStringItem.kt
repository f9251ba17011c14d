/*
 * Exposes a property model's key as a string table item, reading and writing the key directly,
 * with a new EmptyModel as its inspector model.
 */
package com.telsaria.ampsbb.test.gui.context

import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.test.component.property.PropertyModel

class KeyStringItem(private val propertyModel: PropertyModel) : StringPTableItem<EmptyModel>(EmptyModel()) {
    override fun getName() = ""

    /**
     * A null value is stored as an empty string, so this setter never assigns null to the key.
     */
    override fun setValue_(value: String?) {
        propertyModel.key = value ?: ""
    }

    override fun doGetValue(): String {
        return propertyModel.key
    }

    override fun toString(): String {
        return propertyModel.key
    }
}
