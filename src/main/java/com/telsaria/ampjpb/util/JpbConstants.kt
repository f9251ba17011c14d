/*
 * Holds the fully qualified names of Jackson and Blaze-Persistence types as compile-time string
 * constants, so every lookup by name uses the same spelling.
 */
package com.telsaria.ampjpb.util

object JpbConstants {

    const val JSON_IGNORE_PROPERTIES = "com.fasterxml.jackson.annotation.JsonIgnoreProperties"
    const val BLAZE_PERSISTENCE_ENTITY_VIEW = "com.blazebit.persistence.view.EntityView"
    /**
     * This comes from the Spring Data integration package, while the other Blaze-Persistence names
     * are in the view package.
     */
    const val BLAZE_PERSISTENCE_ENTITY_VIEW_REPOSITORY =
        "com.blazebit.persistence.spring.data.repository.EntityViewRepository"
    const val BLAZE_PERSISTENCE_UPDATABLE_ENTITY_VIEW = "com.blazebit.persistence.view.UpdatableEntityView"
    const val BLAZE_PERSISTENCE_CREATABLE_ENTITY_VIEW = "com.blazebit.persistence.view.CreatableEntityView"
    const val BLAZE_PERSISTENCE_ENTITY_VIEW_MAPPING = "com.blazebit.persistence.view.Mapping"
    const val BLAZE_PERSISTENCE_ENTITY_VIEW_ID_MAPPING = "com.blazebit.persistence.view.IdMapping"
}
