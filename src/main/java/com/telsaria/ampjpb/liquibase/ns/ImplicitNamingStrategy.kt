package com.telsaria.ampjpb.liquibase.ns

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.annotation.JoinColumn

/**
 * The names of tables and columns that an association or a collection of an entity gets when its
 * annotations give none.
 */
interface ImplicitNamingStrategy {

    /** The join table of the attribute (an association of the entity). */
    fun determineJoinTableName(entity: Entity, attribute: EntityAttribute): String

    /** The columns of a join or collection table that refer to the entity, one per id column. */
    fun determineJoinColumnName(entity: Entity, attribute: EntityAttribute): List<JoinColumn>

    /** The columns of a join table that refer to the attribute's target, one per id column; none without a target. */
    fun determineInverseJoinColumn(entity: Entity, attribute: EntityAttribute): List<JoinColumn>

    /** The collection table of the attribute (an element collection of the entity). */
    fun determineCollectionTableName(entity: Entity, attribute: EntityAttribute): String
}
