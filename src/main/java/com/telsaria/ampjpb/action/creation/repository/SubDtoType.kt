/*
 * Lists the sub-DTO choices, and toString shows each one's localized caption in the UI. The
 * companion lists split the choices by context: ID appears only for aggregate references, and FLAT
 * only for entities.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.msg.EntityResourceBundle.message

enum class SubDtoType(val caption: String) {

    ID(message("AttributePropertiesPanel.id")), // only for aggregateReferences

    NEW_CLASS(message("new.class")),

    NEW_NESTED_CLASS(message("new.nested.class")),

    EXIST_CLASS(message("existing.class")),

    FLAT(message("dto.type.flat"));

    companion object {

        val aggregateReferenceEntries = listOf(ID, NEW_CLASS, NEW_NESTED_CLASS, EXIST_CLASS)

        val entityEntries = listOf(NEW_CLASS, NEW_NESTED_CLASS, EXIST_CLASS, FLAT)
    }

    override fun toString() = caption

}
