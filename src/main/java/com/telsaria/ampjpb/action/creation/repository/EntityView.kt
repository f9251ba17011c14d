/*
 * Mutable description of an entity view, holding its names, optional parent, creatable and
 * updatable flags and attributes. className and packageName must be set before they are read.
 */
package com.telsaria.ampjpb.action.creation.repository

class EntityView(
    var entityFqn: String?
) : ViewAttributesOwner {

    lateinit var className: String

    lateinit var packageName: String

    var parent: String? = null

    var isCreatable = false

    var isUpdatable = false

    override val attributes = mutableListOf<EntityViewAttributeModel>()
}
