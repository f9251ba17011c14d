package com.telsaria.ampsbb.properties.reference

import com.telsaria.ampintellij.reference.ResourceFileReferenceProvider
import com.telsaria.ampintellij.reference.SpringResourcesParams
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampsbb.properties.configuration.ConfigurationProperty
import com.telsaria.ampsbb.properties.configuration.PropertyHint
import com.telsaria.ampsbb.properties.configuration.SpringConfigurationPropertiesSearch
import com.telsaria.ampsbb.properties.configuration.findProperty
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope

object ConfigurationPropertiesValueReferenceSet {

  @JvmField
  val CLASS_REFERENCE_HINT = "class-reference"
  @JvmField
  val HANDLE_AS_HINT = "handle-as"

  fun getReferences(element: PsiElement, propertyKey: String) : Array<PsiReference> {
    val project = element.project
    val springConfigurationPropertiesSearch = SpringConfigurationPropertiesSearch.getInstance(project)
    // Files marked as configuration property files search all scopes; other files use the
    // element's own resolve scope.
    val scope = if (SpringUtil.isMarkedAsConfigurationPropertyFile(element.containingFile)) {
      GlobalSearchScope.allScope(project)
    }
    else {
      element.resolveScope
    }
    val configurationProperty = springConfigurationPropertiesSearch.findProperty(scope, propertyKey) ?: return PsiReference.EMPTY_ARRAY
    var propertyType = getPropertyType(configurationProperty) ?: return PsiReference.EMPTY_ARRAY
    val propertyHint = findPropertyHint(springConfigurationPropertiesSearch, propertyKey, scope)
    // A non-empty handle-as target from the first matching provider overrides the declared type.
    val hintHandleAsClass = propertyHint?.providers?.firstOrNull { it.name == HANDLE_AS_HINT }?.parameters?.target
    if (!hintHandleAsClass.isNullOrEmpty()) {
      propertyType = hintHandleAsClass
    }

    val springResourceBuilders = mutableListOf<SpringResourcesParams>()
    val propertyFqn = Fqn.ofFullName(propertyType)
    if (propertyFqn.isCollectionType()) {
      // For a collection property, hints and resource references apply to the element type, so the
      // first generic argument replaces the collection type when it is present.
      propertyFqn.generics.firstOrNull()?.externalFullName?.let { propertyType = it }
      springResourceBuilders.addAll(parseCollectionSpringResource(element))
    }
    else {
      springResourceBuilders.add(SpringResourcesParams(element, element.text, 0))
    }

    val result = mutableListOf<PsiReference>()
    for (springResourceBuilder in springResourceBuilders) {
      // Only the exact Resource type gets file references; every other type gets a value hint
      // reference over the piece's range.
      if (propertyType == "org.springframework.core.io.Resource") {
        result.addAll(getResourceReferences(springResourceBuilder))
      }
      else {
        var textRange = ElementManipulators.getManipulator(springResourceBuilder.element).getRangeInElement(springResourceBuilder.element)
        if (springResourceBuilder.offset != 0) {
          // Only the start moves by the piece offset while the end stays at the element's end, so
          // each collection item's range runs to the end of the value text.
          textRange = TextRange(textRange.startOffset + springResourceBuilder.offset, textRange.endOffset)
        }
        result += ValueHintReference(springResourceBuilder, propertyType, propertyHint, textRange)
      }
    }
    return result.toTypedArray()
  }

  private fun parseCollectionSpringResource(element: PsiElement) : List<SpringResourcesParams> {
    val springResourceBuilders = mutableListOf<SpringResourcesParams>()
    val text = element.text
    var splitOffset = 0
    val splitByComma = text.split(',')
    splitByComma.forEach {
      // skip leading whitespace and line-continuation backslashes
      var emptySymbolsOffset = 0
      for (symbol in it) {
        if (symbol.isWhitespace() || symbol == '\\') {
          emptySymbolsOffset++
        }
        else {
          break
        }
      }
      springResourceBuilders.add(
          SpringResourcesParams(
              element = element,
              text = it.substring(emptySymbolsOffset),
              offset = splitOffset + emptySymbolsOffset
          )
      )
      // Adds one extra position for the comma consumed by split, so each piece's offset points at
      // its real start in the element text; for "a, b" the second piece "b" gets offset 2 + 1 = 3.
      splitOffset += it.length + 1
    }
    return springResourceBuilders
  }

  private fun Fqn.isCollectionType() : Boolean {
    val supportedCollectionTypes = arrayOf(Datatypes.CollectionDatatype.Collection, Datatypes.CollectionDatatype.List, Datatypes.CollectionDatatype.Set)
    return supportedCollectionTypes.any { it.fqn == externalFullName }
  }

  private fun getResourceReferences(springResourcesParams: SpringResourcesParams) : Array<PsiReference> {
    return ResourceFileReferenceProvider().getReferencesByElement(
        springResourcesParams.element,
        springResourcesParams.text,
        springResourcesParams.offset,
        true
    )
  }

  private fun findPropertyHint(springConfigurationPropertiesSearch: SpringConfigurationPropertiesSearch, propertyKey: String, scope: GlobalSearchScope): PropertyHint? {
    val sequence = springConfigurationPropertiesSearch.getAllHints(scope)
    return sequence.firstOrNull {
      val name = it.name
      val valuesIdx = name.lastIndexOf(".values")
      // A hint named "key.values" also matches "key"; lastIndexOf takes the last ".values", so for
      // "a.values.values" the prefix is "a.values".
      name == propertyKey || (valuesIdx != -1 && propertyKey == name.substring(0, valuesIdx))
    }
  }

  private fun getPropertyType(configurationProperty: ConfigurationProperty) : String? {
    val propertyType = if (configurationProperty.isMapType) {
      val mapType = configurationProperty.type!!

      val mapTypeFqn = Fqn.ofFullName(mapType)

      // Map values are typed by the second generic argument; a map type without exactly two
      // generics yields no references.
      if (mapTypeFqn.generics.size == 2) {
        mapTypeFqn.generics[1].externalFullName
      }
      else {
        return null
      }
    }
    else {
      // Nested class names use '$' in metadata, so it becomes '.' here to match a fully qualified
      // name.
      configurationProperty.type?.replace('$', '.')
    }
    return propertyType
  }

}
