/*
 * Builds the inspector view for MongoDB properties under a given key prefix, shown as a property
 * table with a "Database" group and a "Settings" group. The inspector asks the model for an
 * anchoring PSI element, a presentation and the table items. Every item receives this model, so
 * each one reads and writes the same property source. The five connection fields in the Database
 * group become read-only and blank while a "<prefix>.uri" property exists. That check is made on
 * each call, so the table follows edits to the file without being rebuilt.
 */
package com.telsaria.ampsbb.inspector.impl.properties.mongo

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PNameRenderer
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.mongo.item.FieldNamingStrategyItem
import com.telsaria.ampsbb.inspector.impl.properties.mongo.item.MongoRepositoriesTypeItem
import com.telsaria.ampsbb.inspector.impl.properties.mongo.item.MongoUriItem
import com.telsaria.ampsbb.inspector.impl.properties.mongo.item.UuidRepresentationItem
import com.telsaria.ampsbb.inspector.items.CustomNameItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.inspector.renderer.SpringPNameRenderer
import com.telsaria.ampsbb.inspector.util.booleanProp
import com.telsaria.ampsbb.inspector.util.stringProp
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.psi.PsiElement

class SpringDataMongoInspectorModel(propertySource: PropertySource, val propertiesPrefix: String)
    : PropertySourceSpringInspectorModel(propertySource) {

    /**
     * Walks the source's properties in the order they are listed and returns the PSI element of
     * the first key starting with the prefix. Returns null when no key matches.
     */
    override fun getPsiElement(): PsiElement? {
        return propertySource.properties.find { it.key.startsWith(propertiesPrefix) }?.psiElement
    }

    /**
     * Each key is the prefix plus a suffix; for example, prefix "spring.data.mongodb" gives
     * "spring.data.mongodb.username". The groups and rows appear in the order they are declared
     * here.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {
        group("Database") {
            // The URI row is added through its own item class, which is given this model.
            item(MongoUriItem(this@SpringDataMongoInspectorModel))

            // The connection fields go through the local stringMongoProp helper rather than
            // stringProp, so they lock once a URI property is present.
            stringMongoProp(this@SpringDataMongoInspectorModel, "$propertiesPrefix.username",
                    SpringBundle.message("spring.mongodb.username.title"), "",
                    SpringBundle.message("spring.mongodb.username.tooltip"))
            stringMongoProp(this@SpringDataMongoInspectorModel, "$propertiesPrefix.password",
                    SpringBundle.message("spring.mongodb.password.title"), "",
                    SpringBundle.message("spring.mongodb.password.tooltip"))
            stringMongoProp(this@SpringDataMongoInspectorModel, "$propertiesPrefix.database",
                    SpringBundle.message("spring.mongodb.database.name.title"), "",
                    SpringBundle.message("spring.mongodb.database.name.tooltip"))
            // Port is the only connection field with a non-empty default, "27017". It becomes the
            // item's defaultValue, while the others pass an empty string.
            stringMongoProp(this@SpringDataMongoInspectorModel, "$propertiesPrefix.port",
                    SpringBundle.message("spring.mongodb.port.title"), "27017",
                    SpringBundle.message("spring.mongodb.port.tooltip"))
            stringMongoProp(this@SpringDataMongoInspectorModel, "$propertiesPrefix.host",
                    SpringBundle.message("spring.mongodb.host.title"), "",
                    SpringBundle.message("spring.mongodb.host.tooltip"))
        }

        // Rows in this group are built with the plain helpers or their own item classes, so the
        // URI check does not lock them.
        group("Settings") {
            stringProp(this@SpringDataMongoInspectorModel,
                    "$propertiesPrefix.additional-hosts",
                    SpringBundle.message("spring.mongodb.additional.hosts.title"),
                    "",
                    SpringBundle.message("spring.mongodb.additional.hosts.tooltip"))
            stringProp(this@SpringDataMongoInspectorModel,
                    "$propertiesPrefix.authentication-database",
                    SpringBundle.message("spring.mongodb.authentication.database.title"),
                    "",
                    SpringBundle.message("spring.mongodb.authentication.database.tooltip"))
            // Auto index creation is the only boolean row and defaults to false.
            booleanProp(this@SpringDataMongoInspectorModel,
                    "$propertiesPrefix.auto-index-creation",
                    SpringBundle.message("spring.mongodb.index.title"),
                    false,
                    SpringBundle.message("spring.mongodb.index.tooltip"))
            item(FieldNamingStrategyItem(this@SpringDataMongoInspectorModel))
            stringProp(this@SpringDataMongoInspectorModel,
                    "$propertiesPrefix.gridfs.bucket",
                    SpringBundle.message("spring.mongodb.gridfs.bucket.title"),
                    "",
                    SpringBundle.message("spring.mongodb.gridfs.bucket.tooltip"))
            stringProp(this@SpringDataMongoInspectorModel,
                    "$propertiesPrefix.gridfs.database",
                    SpringBundle.message("spring.mongodb.gridfs.database.title"),
                    "",
                    SpringBundle.message("spring.mongodb.gridfs.database.tooltip"))
            item(MongoRepositoriesTypeItem(this@SpringDataMongoInspectorModel))
            stringProp(this@SpringDataMongoInspectorModel,
                    "$propertiesPrefix.replica-set-name",
                    SpringBundle.message("spring.mongodb.replica.title"),
                    "",
                    SpringBundle.message("spring.mongodb.replica.tooltip"))
            item(UuidRepresentationItem(this@SpringDataMongoInspectorModel))
        }
    }

    /**
     * The title is fixed. When the property source has no file, the icon is null.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation("Spring Data MongoDB", null, propertySource.file?.getIcon(0))
    }

    /**
     * Adds one anonymous row that is both a string property item and a CustomNameItem. The prompt
     * argument is passed on as the item's defaultValue.
     */
    private fun PTableItemsContainer.stringMongoProp(model: SpringDataMongoInspectorModel,
                                                     key: String,
                                                     name: String,
                                                     prompt: String? = null,
                                                     tooltip: String? = null) {
        item(object : StringPropertyPTableItem(model, key, name, tooltip = tooltip, defaultValue = prompt), CustomNameItem {

            // A new renderer is created on every call.
            override fun getNameRenderer(): PNameRenderer = SpringPNameRenderer()

            // Editable only while no connection URI property is defined
            override fun isEditable(): Boolean {
                // With the default prefix this looks up "spring.data.mongodb.uri". Any property
                // found under that key disables editing, whatever its value.
                return model.propertySource.findProperty("${model.propertiesPrefix}.uri") == null
            }

            // Returns null while locked, so the field shows blank instead of the value written in
            // the file.
            override fun doGetValue(): String? = if (isEditable()) super.doGetValue() else null

            // While locked, the normal tooltip is replaced by a bundle message built from the
            // item's title in lowercase.
            override fun getTooltipText(): String? {
                return if (isEditable()) super.getTooltipText() else SpringBundle.message(
                        "spring.mongodb.property.defined.tooltip", name.lowercase())
            }
        })
    }
}
