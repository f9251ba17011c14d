/*
 * A sequence choice that makes a sequence for one entity only. Applying it sets the SEQUENCE
 * strategy and names the generator from the entity's class name plus "_SEQ", passed through the
 * project's physical naming strategy. It also marks the generator as declared on the attribute.
 * The name is a fixed label, so equality depends only on the project.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.intellij.openapi.project.Project

class GenerateForEntityItem(val project: Project): SequenceItem() {

    override val name = "<Generate exclusively for entity>"

    override fun doUpdate(attribute: EntityAttributeModel, entity: EntityModel) {
        attribute.generatedStrategy = EntityAttribute.GeneratedStrategy.SEQUENCE
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        // For an entity class Owner, "Owner_SEQ" goes to toSequenceName, and the final form
        // depends on the configured strategy.
        attribute.generatorName = namingStrategy.toSequenceName(entity.className + "_SEQ")
        attribute.isSequenceGeneratorOnAttribute = true
    }

    override fun equals(other: Any?): Boolean {
        return (other is GenerateForEntityItem)
                && name == other.name
                && project == other.project
    }

    override fun hashCode(): Int {
        // Combines the same two fields as equals with the usual factor of 31, so equal items hash
        // alike.
        var result = project.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}
