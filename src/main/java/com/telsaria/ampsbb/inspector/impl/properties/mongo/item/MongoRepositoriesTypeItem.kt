/*
 * Describes the inspector row for the repositories type property under the model's prefix, as a
 * string item that also offers a fixed list of choices.
 */
package com.telsaria.ampsbb.inspector.impl.properties.mongo.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.properties.mongo.SpringDataMongoInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringBundle

class MongoRepositoriesTypeItem(model: SpringDataMongoInspectorModel) : StringPropertyPTableItem(
    model,
    model.propertiesPrefix + ".repositories.type",
    SpringBundle.message("spring.mongodb.repositories.type.title"),
    tooltip = SpringBundle.message("spring.mongodb.repositories.type.tooltip")
),
    OptionsTableItem<String> {
    /**
     * The linked set keeps insertion order, so the choices appear as written, and the default
     * below is one of them.
     */
    override fun getOptions(): LinkedHashSet<String> = linkedSetOf("auto", "imperative", "none", "reactive")
    override fun getDefaultValue(): String = "auto"
}
