/*
 * Builds the TableGenerator annotation for id attributes generated with the TABLE strategy. Unlike
 * the sequence variant, it needs no project and does no lookup, so any non-empty generator name
 * qualifies. getParams reads the same shared sequence-or-table name field but writes it under the
 * table key.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module

class TableGeneratorAnnotation : AbstractDynamicAttributeAnnotation(JpaAttributeAnnotation.TableGenerator) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        return attribute.isId && attribute.generatedStrategy == EntityAttribute.GeneratedStrategy.TABLE &&
                !attribute.generatorName.isNullOrEmpty()
    }

    /**
     * Output follows insertion order. name always comes first, and table, initialValue and
     * allocationSize appear only when they are set or changed from the defaults; for example,
     * generatorName gen with default numbers and no table name yields just name.
     */
    override fun getParams(attribute: EntityAttribute, module: Module?): LinkedHashMap<String, String> {
        val params = linkedMapOf(Pair("name", "\"${attribute.generatorName}\""))
        attribute.sequenceOrTableGeneratorName?.takeIf { it.isNotEmpty() }
                ?.let { params["table"] = "\"$it\"" }
        attribute.initialValue.takeIf { it != EntityAttribute.DEFAULT_INITIAL_VALUE }
                ?.let { params["initialValue"] = "$it" }
        attribute.allocationSize.takeIf { it != EntityAttribute.DEFAULT_ALLOCATION_SIZE }
                ?.let { params["allocationSize"] = "$it" }
        return params
    }

    /**
     * These match exactly the keys getParams can emit.
     */
    override fun knownAttributes(attribute: EntityAttribute?) =
            mutableListOf("name", "table", "initialValue", "allocationSize")

}
