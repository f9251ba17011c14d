/*
 * Decides whether an id attribute gets a GeneratedValue annotation and computes its strategy and
 * generator parameters. isInsert admits only non-embedded Integer, Long or UUID ids that have a
 * strategy, a generator name, or an existing named sequence. getParams turns these into parameter
 * strings. isChangeParams reports no change when the existing annotation has no parameters and the
 * only generated one is the AUTO strategy, which is the JPA default for GeneratedValue.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.action.creation.entity.ExistingItem
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class GeneratedValueAnnotation(val project: Project) :
        AbstractDynamicAttributeAnnotation(JpaAttributeAnnotation.GeneratedValue) {

    companion object {
        const val STRATEGY_ATTR = "strategy"
        const val GENERATOR_ATTR = "generator"
    }

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        if (attribute.isId && !attribute.isEmbedded) {
            if (listOf(Datatypes.BasicDatatype.Integer,
                            Datatypes.BasicDatatype.Long,
                            Datatypes.BasicDatatype.UUID).contains(attribute.type)) {
                if (attribute.generatedStrategy == null && attribute.generatorName.isNullOrEmpty()) {
                    val sequenceType = attribute.sequenceType
                    // With neither a strategy nor a generator name, only an ExistingItem sequence
                    // with a non-empty name justifies the annotation; any other sequence type or a
                    // blank name returns false.
                    if (sequenceType !is ExistingItem || sequenceType.name.isEmpty()) {
                        return false
                    }
                }
                return true
            }
        }
        return false
    }

    override fun getParams(attribute: EntityAttribute, module: Module?): LinkedHashMap<String, String> {
        // The strategy is written only if one was set. When isInsert passed through the sequence
        // branch alone, generatedStrategy can still be null.
        val params = linkedMapOf<String, String>()
        // The strategy is written as a reference to an enum entry, for example AUTO resolved
        // through JpaEnum.GenerationType for the module.
        attribute.generatedStrategy?.let { params[STRATEGY_ATTR] = JpaEnum.GenerationType.getEnumEntryFqn(project, module, it.name) }
        // An explicit generator name takes precedence; otherwise an ExistingItem sequence supplies
        // its name.
        val generatorName: String? = attribute.generatorName ?:
                if (attribute.sequenceType is ExistingItem) {
                    (attribute.sequenceType as ExistingItem).name
                } else {
                    attribute.generatorName
                }
        if (!generatorName.isNullOrEmpty()) {
            // The generator name is quoted so it is written as a string literal, for example
            // seq_gen becomes "seq_gen".
            params[GENERATOR_ATTR] = "\"" + generatorName + "\""
        }
        return params
    }

    override fun isChangeParams(
            attribute: EntityAttribute,
            existingParams: LinkedHashMap<String, String>,
            generateParams: LinkedHashMap<String, String>,
            module: Module?
    ): Boolean {
        // Example: existing params {} and generated {strategy: the AUTO entry} return false, so a
        // bare GeneratedValue is left as it is. Every other case goes to the base comparison.
        if (existingParams.isEmpty()
                && generateParams.size == 1
                && (generateParams[STRATEGY_ATTR] == JpaEnum.GenerationType.getEnumEntryFqn(project, module, "AUTO"))) {
            return false
        }
        return super.isChangeParams(attribute, existingParams, generateParams, module)
    }

    override fun knownAttributes(attribute: EntityAttribute?): MutableList<String> {
        return mutableListOf(STRATEGY_ATTR, GENERATOR_ATTR)
    }
}
