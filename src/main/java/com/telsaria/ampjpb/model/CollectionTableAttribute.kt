/*
 * Ties a table name to an entity and one of its attributes.
 */
package com.telsaria.ampjpb.model

class CollectionTableAttribute(val tableName: String, val entity: Entity, val attribute: EntityAttribute)
