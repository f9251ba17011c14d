/*
 * Plain value pairing an entity's fully qualified name with one attribute name.
 */
package com.telsaria.ampjpb.model

class EntityMemberReference(
        val entityFqn: String,
        val attrName: String
)
