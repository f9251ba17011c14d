/*
 * Supplies completion for a comma-separated order-by field, where each clause is an attribute path
 * optionally followed by ASC or DESC. setAttribute must run first, since the lateinit root
 * attribute's entity type, plus embedded attributes reached through dots, supplies the
 * suggestions. Attributes already named anywhere in the text are skipped.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.TextFieldCompletionProvider

class OrderByCompletionProvider : TextFieldCompletionProvider() {

  private lateinit var attribute: EntityAttributePsi

  override fun getPrefix(currentTextPrefix: String): String {
    // The prefix is the text after the last comma, space or dot, so "name, address.ci" gives "ci".
    return currentTextPrefix.split(',', ' ', '.').last()
  }

  override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {

    val allExistingAttributes = getAllExistingAttributes(text)

    val textBeforeCaret = text.substring(0, offset)
    // Only the clause holding the caret matters: "a DESC, b" gives " b", which has one word and
    // gets attribute names.
    var offsetText = textBeforeCaret.substringAfterLast(',')

    // After an attribute name, or while typing the second word, offer the sort direction
    if (offsetText.contains(' ') && offsetText.isNotBlank()) {
      if (offsetText.endsWith(' ') || offsetText.split(' ').filter { it.isNotBlank() }.size == 2) {
        result.addAllElements(arrayOf("DESC", "ASC").toList().map {
          LookupElementBuilder.create(it).withCaseSensitivity(false)
        })
        return
      }
    }

    var attributeForCompletion: EntityAttribute? = null;
    if (offsetText.contains('.')) {
      offsetText = offsetText.trim()
      val path = offsetText.substringBeforeLast('.')
      attributeForCompletion = getAttributeRecursive(path, attribute)
      if (attributeForCompletion == null) return
    }

    // Without a dot the root attribute's type is used; a type that isn't an entity gives no
    // suggestions.
    val type = (attributeForCompletion?.type ?: attribute.type) as? Entity ?: return

    val notExisting = type.allAttributes.filter { !allExistingAttributes.contains(it) }
    result.addAllElements(notExisting.map {
      // Embedded attributes end with a dot so the path can continue; others end with a space,
      // ready for a direction.
      JpbLookupElements.element(it.name + if (it.isEmbedded) "." else " ", "")
    })
  }

  /**
   * Walks the dotted path through entity types; every segment except the last must be embedded,
   * otherwise null.
   */
  fun getAttributeRecursive(text: String, attribute: EntityAttribute): EntityAttribute? {
    val strings = text.split('.')
    val nestedAttribute = (attribute.type as? Entity)?.getAttribute(strings[0]) ?: return null
    if (strings.size == 1) return nestedAttribute
    if (!nestedAttribute.isEmbedded) return null
    return getAttributeRecursive(text.substringAfter('.'), nestedAttribute)
  }

  fun getAllExistingAttributes(text: String): List<EntityAttribute> {
    val names = text.split(',', ' ')
        .map { it.trim() }
        .filter { !"ASC".equals(it, true) && !"DESC".equals(it, true) }
    return names.mapNotNull {
      getAttributeRecursive(it, attribute)
    }
  }

  fun setAttribute(attribute: EntityAttributePsi) {
    this.attribute = attribute
  }
}
