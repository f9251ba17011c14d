/*
 * Adds a Spring Data attribute to a Kotlin entity class. `createAttributeField` first tries
 * `generateProperty`. If that yields nothing, it inserts a getter instead. Otherwise it maps the
 * new declaration to a light `PsiField` through UAST, shortens its references and returns it.
 * `renderType` and `renderInitializer` build the property text: collection attributes get mutable
 * collection types and a constructor initializer, other attributes a nullable type initialized to
 * null.
 */
package com.telsaria.ampsbb.jdbc

import com.telsaria.ampjpb.backend.ed.KtEntityWriter
import com.telsaria.ampjpb.backend.ed.getCollectionConstructor
import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.backend.kotlin.isNullable
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.SpringDataAttributeModel
import com.telsaria.ampjpb.util.shortenReferences
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiField
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.uast.UField
import org.jetbrains.uast.toUElement

class KotlinSpringDataEntityWriter(val project: Project) {

  private val entityWriter = KtEntityWriter(project)

  private val elementFactory = KtPsiFactory(project, false)

  fun createAttributeField(attribute: SpringDataAttributeModel, entity: EntityPsi, caretOffset: Int): PsiField? {
    // Only classes backed by Kotlin source are handled; any other class gives null.
    val ktClass = ((entity.psiClass as? KtLightClass)?.kotlinOrigin) ?: return null
    val createdField = generateProperty(ktClass, attribute, caretOffset)

    // A null result means the attribute is not a created field, its type could not be rendered, or
    // a data class had no constructor parameter list.
    if (createdField == null) {
      val getter = generateGetter(attribute, ktClass)
      entityWriter.insertMethods(ktClass, listOf(getter))
    }

    // When only a getter was inserted, this is null and the method returns null below.
    val overridingElement = createdField?.toUElement(UField::class.java)

    val elementToShorten = overridingElement?.javaPsi as? PsiField ?: return null
    elementToShorten.shortenReferences()

    // Shortening can replace the element and leave it invalid, so the field is then looked up
    // again by name among the class's own fields only.
    return (if (elementToShorten.isValid) {
      elementToShorten
    } else {
      entity.psiClass.findFieldByName(createdField?.name ?: attribute.name, false)
    })
  }


  private fun generateGetter(attribute: SpringDataAttributeModel, ktClass: KtClassOrObject): String {
    // Example: `total` becomes `Total`, giving `getTotal`.
    val nameCapitalized = StringUtil.capitalizeWithJavaBeanConvention(attribute.name)
    val renderType = renderType(attribute, ktClass)

    // A non-created attribute gets a `@Transient` getter whose body is the literal `null`, because
    // formatting a null argument prints `null`. A created attribute's getter returns the property
    // itself.
    return if (!attribute.isCreatedField) {
      "@org.springframework.data.annotation.Transient\n" +
              "fun get%1\$s(): %3\$s = %2\$s\n".format(nameCapitalized, null, renderType)
    } else {
      "fun get%1\$s(): %3\$s = %2\$s\n".format(nameCapitalized, attribute.name, renderType)
    }
  }

  /**
   * An `offsetPosition` of -1 means no position and is passed on as null.
   */
  private fun generateProperty(ktClass: KtClassOrObject,
                               attribute: SpringDataAttributeModel,
                               offsetPosition: Int): KtDeclaration? {
    val addedProperty = if (attribute.isCreatedField) {
      val propertyText = generateNewAttributeCode(attribute, ktClass) ?: return null
      if (ktClass.isData()) {
        ktClass.primaryConstructorParameterList?.addParameter(elementFactory.createParameter(propertyText))
      } else {
        elementFactory.createProperty(propertyText)
                .let { entityWriter.addProperty(ktClass, it, if (offsetPosition == -1) null else offsetPosition) }
                .apply { if (entityWriter.shouldBeOpen(this)) addModifier(KtTokens.OPEN_KEYWORD) }
      }
    } else {
      return null
    }
    // Only a class-body property has its mutability set (a read-only property when the attribute
    // is not mutable); constructor parameters keep `var`.
    if (addedProperty is KtProperty) {
      entityWriter.setReadOnly(addedProperty, !attribute.mutable)
    }
    return addedProperty
  }

  private fun generateNewAttributeCode(attribute: SpringDataAttributeModel, context: KtElement): String? {
    val type = renderType(attribute, context) ?: return null
    // Example: attribute `name` of type String renders as `var name: <Kotlin String type>? =
    // null`.
    return "var ${attribute.name}: $type = ${renderInitializer(attribute)}"
  }

  private fun renderType(attribute: SpringDataAttributeModel, context: KtElement): String? {
    val collectionType = attribute.collectionType
    if (collectionType == null) {
      val type = attribute.type ?: return null
      return type.convertJavaTypeToKotlinTypeIfNeeded(project)
              ?.let { if ((context as? KtProperty)?.isNullable() != false) "$it?" else it }
    }
    val javaCollectionName = convertCollection(collectionType)
    val typeString = when (collectionType) {
      // Only `Map` takes the key type as its first type argument; collection types get no `?`
      // suffix.
      Datatypes.CollectionDatatype.Map -> "$javaCollectionName<${attribute.keyType}, ${attribute.type}>"
      else -> "$javaCollectionName<${attribute.type}>"
    }
    return typeString.convertJavaTypeToKotlinTypeIfNeeded(project)
  }

  private fun convertCollection(datatype: Datatypes.CollectionDatatype): String {
    return when (datatype) {
      Datatypes.CollectionDatatype.Set -> "kotlin.collections.MutableSet"
      Datatypes.CollectionDatatype.List -> "kotlin.collections.MutableList"
      Datatypes.CollectionDatatype.Collection -> "kotlin.collections.MutableCollection"
      // `LinkedHashSet` keeps its Java class name, since Kotlin has no mutable interface of that
      // name.
      Datatypes.CollectionDatatype.LinkedHashSet -> "java.util.LinkedHashSet"
      Datatypes.CollectionDatatype.Map -> "kotlin.collections.MutableMap"
      // Iterable, the last known collection type.
      else -> "kotlin.collections.MutableIterable"
    }
  }

  /**
   * The null initializer matches the nullable type that `renderType` gives non-collection
   * attributes.
   */
  private fun renderInitializer(attribute: SpringDataAttributeModel): String =
          if (attribute.collectionType != null) getCollectionConstructor(attribute.collectionType!!) else "null"
}
