package com.telsaria.ampsbb.inspector.impl.properties.datasource

import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.impl.properties.datasource.item.DriverClassNameItem
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.jpa.datasource.EditDataSourceHandler
import com.telsaria.ampsbb.msg.JpaInspectorBundle

/**
 * Adds the "Datasource" group of property rows; offset, when given, is passed to findDataSource so
 * the edit action targets the datasource at that position.
 */
internal fun PTableItemsContainer.contributeDataSourceItems(
    model: SpringDataSourceInspectorModel,
    offset: Int? = null
) {
    group("Datasource") {

        // The edit action does nothing when no datasource is found for the offset, so the handler
        // never runs with a null datasource.
        withCreateAction("edit") {
            val dataSource = model.findDataSource(offset)
                ?: return@withCreateAction

            EditDataSourceHandler(dataSource).run()
        }

        // Every key is the model's prefix plus a suffix, e.g. prefix "spring.datasource" gives
        // "spring.datasource.url".
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".url",
                JpaInspectorBundle.message("url.name"),
                tooltip = JpaInspectorBundle.message("url.tooltip")
            )
        )
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".username",
                JpaInspectorBundle.message("username.name"),
                tooltip = JpaInspectorBundle.message("username.tooltip")
            )
        )
        // Passes false positionally where the other string rows leave that parameter at its
        // default.
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".password",
                JpaInspectorBundle.message("password.name"),
                false,
                JpaInspectorBundle.message("password.tooltip")
            )
        )
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".name",
                JpaInspectorBundle.message("datasource-name.name"),
                tooltip = JpaInspectorBundle.message("datasource-name.tooltip")
            )
        )
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".jndi-name",
                JpaInspectorBundle.message("jndi-name.name"),
                tooltip = JpaInspectorBundle.message("jndi-name.tooltip")
            )
        )
        // Passes true positionally where the string rows leave that parameter at its default.
        item(
            BooleanPropertyPTableItem(
                model,
                model.propertiesPrefix + ".generate-unique-name",
                JpaInspectorBundle.message("generate-unique-name.name"),
                true,
                JpaInspectorBundle.message("generate-unique-name.tooltip")
            )
        )
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".embedded-database-connection",
                JpaInspectorBundle.message("embedded-database-connection.name"),
                tooltip = JpaInspectorBundle.message("embedded-database-connection.tooltip")
            )
        )
        // Driver class name uses its own item so the row can offer a list of known driver classes.
        item(
            DriverClassNameItem(model.propertiesPrefix + ".driver-class-name", model)
        )
    }
}
