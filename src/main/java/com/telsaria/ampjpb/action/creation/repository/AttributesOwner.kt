/*
 * Lets DTO and attribute models hold a nestable, mutable attribute list.
 */
package com.telsaria.ampjpb.action.creation.repository

interface AttributesOwner {

  val attributes: MutableList<DtoAttributeModel>
}
