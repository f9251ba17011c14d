/*
 * Maps the bulk dialog's ID generation choices onto the entity model's generated strategy. NONE
 * has no counterpart there.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.model.EntityAttribute

enum class IdGeneratedStrategy {
    NONE,
    IDENTITY,
    SEQUENCE,
    UUID,
    AUTO;

    /**
     * Returns null for NONE, which means no generated strategy is set.
     */
    fun toGeneratedStrategy(): EntityAttribute.GeneratedStrategy? {
        return when (this) {
            IDENTITY -> EntityAttribute.GeneratedStrategy.IDENTITY
            SEQUENCE -> EntityAttribute.GeneratedStrategy.SEQUENCE
            UUID -> EntityAttribute.GeneratedStrategy.UUID
            AUTO -> EntityAttribute.GeneratedStrategy.AUTO
            else -> null
        }
    }
}
