/*
 * Flattens an entity's attributes, recursively, into wrappers that remember their chain of
 * ancestors, up to a depth limit set in the registry. traverseAttributes wraps each attribute,
 * then calls traverseSubAttributes, which recurses through typeAsEntity with the path one
 * attribute longer.
 */
package com.telsaria.ampsbb.spring.data.query.method

import com.intellij.openapi.util.registry.Registry

class QueryEntityAttributeWithTraverseInfo(
  origin: QueryEntityAttribute,
  private val ancestorAttributes: List<QueryEntityAttribute>
) : QueryEntityAttribute by origin {

  /**
   * This path runs from the root attribute down to this one, and traversalName and toString both
   * read it.
   */
  private val traversePath: List<QueryEntityAttribute> = ancestorAttributes + origin
  val traversalName: String
    get() = traversePath.joinToString("_") { it.capitalizedName }

  fun traverseSubAttributes(): List<QueryEntityAttributeWithTraverseInfo> {
    return typeAsEntity?.traverseAttributes(ancestorAttributes + this) ?: emptyList()
  }

  public override fun toString(): String {
    return traversePath.joinToString(", ", "[", "]") { it.name }
  }
}

fun QueryEntityClass.traverseAttributes(
  parentPath: List<QueryEntityAttribute> = emptyList(),
  maxAttributesDepth: Int = registeredMaxAttributesDepth()
): List<QueryEntityAttributeWithTraverseInfo> {
  // With the default of 4, a parentPath of size 4 returns nothing, so at most four levels are
  // listed.
  if (parentPath.size > maxAttributesDepth - 1) {
    return EMPTY_ATTRIBUTES
  }

  // Each attribute's sub-attributes come before the attribute itself in the result.
  return attributes
    .map { it.withTraverseInfo(ancestorAttributes = parentPath) }
    .flatMap { attr ->
      attr.traverseSubAttributes() + attr
    }
}

fun QueryEntityAttribute.withTraverseInfo(ancestorAttributes: List<QueryEntityAttribute>) =
  QueryEntityAttributeWithTraverseInfo(this, ancestorAttributes)

private fun registeredMaxAttributesDepth(): Int =
  Registry.intValue("com.telsaria.amplicode.queryMethodCompletion.maxAttributeDepth", 4)

private val EMPTY_ATTRIBUTES = emptyList<QueryEntityAttributeWithTraverseInfo>()
