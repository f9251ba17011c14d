/*
 * Builds the SequenceGenerator annotation for id attributes that use the SEQUENCE strategy.
 * isInsert decides whether this entity should carry the declaration, which may need a project-wide
 * lookup by generator name. getParams emits the name plus only those settings that differ from the
 * model defaults, and knownAttributes lists every key getParams can produce.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * The project is kept so isInsert can search other entities for a generator with the same name.
 */
class SequenceGeneratorAnnotation(val project: Project) : AbstractDynamicAttributeAnnotation(JpaAttributeAnnotation.SequenceGenerator) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        return if (attribute.isId && attribute.generatedStrategy == EntityAttribute.GeneratedStrategy.SEQUENCE) {
            val generatorName = attribute.generatorName
            // No declaration when the name is null or empty, when it is one of the two names
            // listed here, or when the entity already has its own sequence generator.
            if (generatorName.isNullOrEmpty() || listOf("hibernate_sequence", "seq_gen").contains(attribute.generatorName) ||
                entity.sequenceGenerator != null) {
                false
            } else {
                // Otherwise it is inserted only if no entity holds that generator or the entity
                // found is this one, so a generator owned by another entity is not repeated here.
                val generatorEntity = EntityUtil.getEntityWithGenerator(project, attribute.generatorName)
                generatorEntity == null || generatorEntity == entity
            }
        } else false
    }

    override fun getParams(attribute: EntityAttribute, module: Module?): LinkedHashMap<String, String> {
        // The name is always present and quoted; for example, generatorName seq_a gives name
        // mapped to "seq_a" with the quotes included.
        val params = linkedMapOf(Pair("name", "\"${attribute.generatorName}\""))
        attribute.sequenceOrTableGeneratorName?.takeIf { it.isNotEmpty() }
                ?.let { params["sequenceName"] = "\"$it\"" }
        // Numbers stay unquoted and are added only when they differ from the defaults, and the
        // LinkedHashMap keeps name first and the rest in this order.
        attribute.initialValue.takeIf { it != EntityAttribute.DEFAULT_INITIAL_VALUE }
                ?.let { params["initialValue"] = "$it" }
        attribute.allocationSize.takeIf { it != EntityAttribute.DEFAULT_ALLOCATION_SIZE }
                ?.let { params["allocationSize"] = "$it" }
        return params
    }

    override fun knownAttributes(attribute: EntityAttribute?) =
            mutableListOf("name", "sequenceName", "initialValue", "allocationSize")

}
