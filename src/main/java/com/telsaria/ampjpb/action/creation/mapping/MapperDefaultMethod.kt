/*
 * Mapper method kinds; MapperCreator generates each kind present in the requested array.
 */
package com.telsaria.ampjpb.action.creation.mapping

enum class MapperDefaultMethod {
    TO_DTO,
    TO_ENTITY,
    PARTIAL_UPDATE,
    UPDATE_WITH_NULL_VALUES
}
