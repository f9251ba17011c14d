/*
 * Pairs an entity model with a mutable list of DTO attributes that starts empty, which lets it act
 * as an AttributesOwner.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.model.EntityModel

class EntityFromPojoModel(
        val entityModel: EntityModel,
) : AttributesOwner {
    override val attributes: MutableList<DtoAttributeModel> = ArrayList()
}
