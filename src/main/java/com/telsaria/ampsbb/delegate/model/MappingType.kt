/*
 * Enumerates three mapping choices: MapStruct, ModelMapper or custom.
 */
package com.telsaria.ampsbb.delegate.model

enum class MappingType {

    MapStruct,
    ModelMapper,
    Custom
}
