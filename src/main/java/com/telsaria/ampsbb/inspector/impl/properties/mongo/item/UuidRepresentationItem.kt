/*
 * Describes the inspector row for the UUID representation property under the model's prefix, as a
 * string item limited to five fixed choices.
 */
package com.telsaria.ampsbb.inspector.impl.properties.mongo.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.properties.mongo.SpringDataMongoInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringBundle

class UuidRepresentationItem(model: SpringDataMongoInspectorModel) : StringPropertyPTableItem(
    model,
    model.propertiesPrefix + ".uuid-representation",
    SpringBundle.message("spring.mongodb.uuid.representation.title"),
    tooltip = SpringBundle.message("spring.mongodb.uuid.representation.tooltip")
),
    OptionsTableItem<String> {
    override fun getOptions(): LinkedHashSet<String> =
        linkedSetOf("java_legacy", "standard", "c_sharp_legacy", "python_legacy", "unspecified")

    /**
     * The default, java_legacy, is also the first entry in the ordered option set, so it appears
     * at the top of the list.
     */
    override fun getDefaultValue(): String = "java_legacy"
}
