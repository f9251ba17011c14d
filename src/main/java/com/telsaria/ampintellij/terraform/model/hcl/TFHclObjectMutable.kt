/*
 * Mutable object expression kept as an ordered element list; add appends with no key check, while
 * setAttribute edits by key.
 */
package com.telsaria.ampintellij.terraform.model.hcl

class TFHclObjectMutable : TFHclObject {
  private val myElements = mutableListOf<TFObjectHclElement>()

  override val elements: List<TFObjectHclElement>
    get() = myElements

  fun add(element: TFObjectHclElement): Boolean {
    return myElements.add(element)
  }

  override fun setAttribute(name: String, value: TFHclExpression?) {
    // Keys written as identifiers or as quoted strings are matched alike, as in getAttribute.
    val existingIndex = myElements.indexOfFirst { ((it.key as? TFHclIdentifier)?.value ?: (it.key as? TFHclString)?.value) == name }
    // A null value deletes only the first matching element, and setting a missing name to null
    // does nothing.
    if(value == null) {
      if(existingIndex >= 0) {
        myElements.removeAt(existingIndex)
      }
    }else {
      val element = TFObjectHclElement.of(name, value)
      // Replacing in place keeps the key's original position in the printed order.
      if(existingIndex >= 0) {
        myElements.removeAt(existingIndex)
        myElements.add(existingIndex, element)
      }else {
        myElements.add(element)
      }
    }
  }

  override fun asText() = myElements.joinToString(",\n", "{\n", "\n}") { it.asText() }
}
