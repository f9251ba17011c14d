/*
 * Pairs an entity attribute with mutable column name, nullable and unique values, each of which
 * may be null; the selection flag and related methods, empty by default, go to ExtractInfo.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.MethodPsi

class ExtractAttributeInfo(
        selected: Boolean,
        val entityAttribute: EntityAttribute,
        var columnName: String?,
        var nullable: Boolean?,
        var unique: Boolean?,
        relatedMethods: MutableSet<MethodPsi> = mutableSetOf()
) : ExtractInfo(selected, relatedMethods){

}
