/*
 * Contract for types that hold a mutable, ordered list of entity view attributes.
 */
package com.telsaria.ampjpb.action.creation.repository

interface ViewAttributesOwner {

    val attributes: MutableList<EntityViewAttributeModel>
}
