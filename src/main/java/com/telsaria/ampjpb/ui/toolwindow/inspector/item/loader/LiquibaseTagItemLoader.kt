/*
 * Builds the property-table rows that the inspector shows for a Liquibase XML tag. getItems reads
 * the tag's schema descriptor inside a read action. Each entry of
 * LiquibasePropertiesManager.PROPERTY_DESCRIPTORS creates its own rows first, and
 * processRawDescriptorAttrs then adds a row, chosen by schema type, for each remaining attribute.
 * Finally the rows are reordered so that required attributes come first.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseAttributeValueItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseBooleanExpItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseIntegerItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseLongItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseOptionsItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibasePropertiesManager
import com.intellij.openapi.application.runReadAction
import com.intellij.xml.XmlAttributeDescriptor
import com.intellij.xml.impl.schema.XmlAttributeDescriptorImpl

class LiquibaseTagItemLoader : InspectorItemLoader<LiquibaseXmlTagInspectorModel>() {

    override val modelClass
        get() = LiquibaseXmlTagInspectorModel::class

    override fun getItems(model: LiquibaseXmlTagInspectorModel): List<PTableItem<*>> {
        val items = mutableListOf<PTableItem<*>>()
        val tag = model.tag
        return runReadAction {
            // A tag without a descriptor has no attributes to list, so no rows are produced.
            val parentDescriptor = tag.descriptor ?: return@runReadAction emptyList()
            val descriptorAttributes = parentDescriptor.getAttributesDescriptors(tag)

            // Only LiquibaseItem rows add names here, so a row of another kind does not stop a raw
            // row for the same attribute.
            val processedAttrNames = linkedSetOf<String>()

            LiquibasePropertiesManager.PROPERTY_DESCRIPTORS
                    .forEach { propertyDescriptor ->
                        val propertyItems = propertyDescriptor.createInspectorItems(model, descriptorAttributes!!)
                        items.addAll(propertyItems)
                        processedAttrNames.addAll(propertyItems
                                .filterIsInstance<LiquibaseItem<*>>()
                                .map { it.attrName })
                    }

            // обрабатываем атрибуты из дескриптора, которые не настраиваются в LiquibasePropertyDescriptor
            val descriptorAttributesWithoutXmlBase = descriptorAttributes!!.filter { !it.getName(tag)!!.contains(":") }
            // Raw rows are built only for attributes that no property descriptor has already
            // covered, which keeps an attribute from appearing twice.
            val unprocessedDescriptorAttrs = descriptorAttributesWithoutXmlBase.filter { !processedAttrNames.contains(it.name) }
            items += processRawDescriptorAttrs(model, unprocessedDescriptorAttrs)

            // сортируем таким образом, чтобы сначала шли обязательные атрибуты
            val descAttrNames = descriptorAttributesWithoutXmlBase
                    .filterIsInstance<XmlAttributeDescriptorImpl>()
                    .sortedBy { !it.isRequired }
                    .mapNotNull { it.name }
            // descAttrNames lists required names first, because sortedBy on !isRequired puts false
            // before true and keeps schema order within each group. A row whose name is not in the
            // list gets index -1 and moves to the front. For example, with [tableName,
            // schemaName], rows named schemaName, x and tableName end up as x, tableName,
            // schemaName.
            items.sortWith(kotlin.Comparator { o1, o2 ->
                descAttrNames.indexOf(o1.name) - descAttrNames.indexOf(o2.name)
            })

            items
        }
    }

    /**
     * Descriptors of any class other than XmlAttributeDescriptorImpl, and those with unlisted
     * types that are not enumerated, yield null, and mapNotNull drops them.
     */
    private fun processRawDescriptorAttrs(model: LiquibaseXmlTagInspectorModel,
                                          descriptorAttrs: List<XmlAttributeDescriptor>): Collection<PTableItem<*>> {
        return descriptorAttrs.mapNotNull { descriptor ->
            val attrName = descriptor.name
            when (descriptor) {
                is XmlAttributeDescriptorImpl -> {
                    val type = descriptor.type
                    val defaultValue = descriptor.defaultValue
                    // Each row kind accepts both the expression type name and the plain XSD type.
                    // A boolean default of "true" (any case) gives true, and a missing default
                    // gives false.
                    when (type) {
                        "integerExp", "xsd:integer" -> LiquibaseIntegerItem(model, attrName!!)
                        "booleanExp", "xsd:boolean" ->
                            LiquibaseBooleanExpItem(model, attrName!!, defaultValue?.toBoolean() ?: false)
                        "longExp", "xsd:long" -> LiquibaseLongItem(model, attrName!!)
                        "xsd:string" -> object : LiquibaseAttributeValueItem(model, attrName!!) {
                            // The schema default is shown only as a prompt in the empty field and
                            // is not written as a value.
                            override val inputPrompt
                                get() = defaultValue
                        }
                        else -> {
                            if (descriptor.isEnumerated) {
                                // If an enumerated attribute has no values, it still gets an
                                // options row, with an empty list.
                                val enumeratedValues = descriptor.enumeratedValues ?: emptyArray()
                                return@mapNotNull LiquibaseOptionsItem(model, attrName!!, enumeratedValues, defaultValue)
                            }
                            null
                        }
                    }
                }
                else -> null
            }
        }
    }

}
