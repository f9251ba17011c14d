/*
 * Immutable data holder for generating a mapped superclass: target package and class name,
 * attribute and method info lists, the entity, a generator name and two flags, the last defaulting
 * to false.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampjpb.model.EntityPsi

class MappedSuperclassModel(
        val packageName: String,
        val className: String,
        val attributesInfo: List<ExtractAttributeInfo>,
        val methodsInfo: List<ExtractMethodInfo>,
        val entity: EntityPsi,
        val generatorName: String,
        val isMoveSequenceGeneratorToEntity: Boolean,
        val isExistMappedSuperclass: Boolean = false) {
}
