/*
 * Enumerates DTO mapping choices: MapStruct, ModelMapper or Custom.
 */
package com.telsaria.ampjpb.action.creation.repository

enum class DtoMappingType {
    MapStruct,
    ModelMapper,
    Custom
}
