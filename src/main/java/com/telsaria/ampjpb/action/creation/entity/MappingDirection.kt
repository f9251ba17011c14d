/*
 * Tells which way a mapper method converts: to the entity or from it.
 */
package com.telsaria.ampjpb.action.creation.entity

enum class MappingDirection {
    TO_ENTITY, FROM_ENTITY;

    fun inverse(): MappingDirection {
        return if (this == TO_ENTITY) {
            FROM_ENTITY
        } else {
            TO_ENTITY
        }
    }
}
