/*
 * Lists the three ways a mapper method can map, each with a display title that is looked up from
 * the settings resource bundle on every read.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.msg.SettingsResourceBundle

enum class MappingDirection {
    FROM_ENTITY_TO_DTO, FROM_DTO_TO_ENTITY, UPDATE_ENTITY_FROM_DTO;

    val title: String
        get() {
            return when (this) {
                FROM_ENTITY_TO_DTO -> SettingsResourceBundle.message("mapper.naming.to.dto")
                FROM_DTO_TO_ENTITY -> SettingsResourceBundle.message("mapper.naming.to.entity")
                UPDATE_ENTITY_FROM_DTO -> SettingsResourceBundle.message("mapper.naming.update")
            }
        }
}
