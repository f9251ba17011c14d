package com.telsaria.ampsbb.spring.data.query.method

class QueryEntityAttributeWithTraverseInfo(
  origin: QueryEntityAttribute,
  private val ancestorAttributes: List<QueryEntityAttribute>
) : QueryEntityAttribute by origin {

  /**
   * The path holds the ancestors followed by this attribute, e.g. owner then address gives
   * "Owner_Address" as traversal name.
   */
  private val traversePath: List<QueryEntityAttribute> = ancestorAttributes + origin
  val traversalName: String
    get() = traversePath.joinToString("_") { it.capitalizedName }

  fun traverseSubAttributes(): List<QueryEntityAttributeWithTraverseInfo> {
    // Non-entity types have no sub-attributes, so the walk stops here with an empty list.
    return typeAsEntity?.traverseAttributes(ancestorAttributes + this) ?: emptyList()
  }

  public override fun toString(): String {
    return traversePath.joinToString(", ", "[", "]") { it.name }
  }
}
