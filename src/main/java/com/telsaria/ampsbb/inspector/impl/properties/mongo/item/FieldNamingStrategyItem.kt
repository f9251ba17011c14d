/*
 * Describes the inspector row for the Mongo field naming strategy property, keyed under the
 * model's properties prefix. It offers as choices the project classes found inheriting the Spring
 * Data FieldNamingStrategy type and shows them with a class-and-package list renderer.
 */
package com.telsaria.ampsbb.inspector.impl.properties.mongo.item

import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampsbb.inspector.impl.properties.mongo.SpringDataMongoInspectorModel
import com.telsaria.ampsbb.inspector.items.ClassPropertyPTableItem
import com.telsaria.ampsbb.jpa.hibernate.InheritorClassesSearch
import com.telsaria.ampsbb.msg.SpringBundle
import javax.swing.ListCellRenderer

class FieldNamingStrategyItem(model: SpringDataMongoInspectorModel) : ClassPropertyPTableItem(
    model,
    model.propertiesPrefix + ".field-naming-strategy",
    SpringBundle.message("spring.mongodb.field.naming.strategy.title")
) {
    override fun getTooltipText(): String {
        return SpringBundle.message("spring.mongodb.field.naming.strategy.tooltip")
    }

    override fun getOptions(): LinkedHashSet<String> {
        // The set is fetched from the inheritor search on each call by fully qualified name, and
        // its order is whatever the search returns.
        return InheritorClassesSearch.getInstance(project)
            .findInheritors("org.springframework.data.mapping.model.FieldNamingStrategy")
    }

    override fun getRenderer(): ListCellRenderer<*> {
        return JpbUiUtil.ClassAndPackageRenderer()
    }
}
