/*
 * Adapts an IntelliJ Liquibase AddLookupTable DOM element to this project's AddLookupTable
 * interface by forwarding every member to the wrapped instance. The class keeps no state beyond
 * that instance, so getters read straight through, and mutators such as undefine, copyFrom and
 * putUserData change the wrapped element itself. Callers enter through the wrap extension at the
 * end of the file. It turns the IntelliJ element into the project type, and the element's
 * DomElement behaviour stays intact through the same forwarding.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.liquibase.common.dom.AddLookupTable
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomElementVisitor
import com.intellij.util.xml.DomManager
import com.intellij.util.xml.DomNameStrategy
import com.intellij.util.xml.ElementPresentation
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription
import com.intellij.util.xml.reflect.DomGenericInfo

import java.lang.reflect.Type

import org.jetbrains.annotations.NonNls

/**
 * The supertype is fully qualified because the imported IntelliJ AddLookupTable has the same
 * simple name; without the qualifier the class would implement the IntelliJ interface instead. The
 * class is open, so a subclass may override one forwarder and inherit the rest.
 */
open class JpabAddLookupTableWrapper(private val addLookupTable: AddLookupTable) : com.telsaria.ampjpb.liquibase.dom.AddLookupTable, DomElement  {

  /**
   * The four table and column getters hand back the delegate's attribute objects unchanged, so
   * reading or writing through them reaches the same attribute the delegate sees.
   */
  override fun getExistingTableName(): GenericAttributeValue<String> {
    return addLookupTable.existingTableName
  }

  public override fun getExistingColumnName() : GenericAttributeValue<String> {
      return addLookupTable.existingColumnName
  }

  public override fun getNewTableName() : GenericAttributeValue<String> {
      return addLookupTable.newTableName
  }

  public override fun getNewColumnName() : GenericAttributeValue<String> {
      return addLookupTable.newColumnName
  }

  public override fun getXmlTag() : XmlTag? {
      return addLookupTable.xmlTag
  }

  public override fun getXmlElement() : XmlElement? {
      return addLookupTable.xmlElement
  }

  public override fun getParent() : DomElement? {
      return addLookupTable.parent
  }


  public override fun ensureTagExists() : XmlTag? {
      return addLookupTable.ensureTagExists()
  }

  public override fun ensureXmlElementExists() : XmlElement?{
      return addLookupTable.ensureXmlElementExists()
  }


  public override fun undefine() {
      addLookupTable.undefine()
  }

  public override fun isValid() : Boolean{
      return addLookupTable.isValid
  }

  public override fun exists() : Boolean{
      return addLookupTable.exists()
  }

  public override fun getGenericInfo() : DomGenericInfo{
      return addLookupTable.genericInfo
  }

  @NlsSafe
  public override fun getXmlElementName() : String {
      return addLookupTable.xmlElementName
  }

  @NlsSafe
  public override fun getXmlElementNamespace() : String {
      return addLookupTable.xmlElementNamespace
  }

  @NonNls
  public override fun getXmlElementNamespaceKey() : String? {
      return addLookupTable.xmlElementNamespaceKey
  }

  public override fun accept(visitor: DomElementVisitor?) {
      addLookupTable.accept(visitor)
  }

  public override fun acceptChildren(visitor: DomElementVisitor?) {
      addLookupTable.acceptChildren(visitor)
  }

  public override fun getManager() : DomManager {
      return addLookupTable.manager
  }

  public override fun getDomElementType() : Type{
      return addLookupTable.domElementType
  }

  public override fun getChildDescription() : AbstractDomChildrenDescription? {
      return addLookupTable.childDescription
  }

  public override fun getNameStrategy() : DomNameStrategy {
      return addLookupTable.nameStrategy
  }

  public override fun getPresentation() : ElementPresentation{
      return addLookupTable.presentation
  }

  public override fun getResolveScope() : GlobalSearchScope?{
      return addLookupTable.resolveScope
  }

  public override fun <T : DomElement?> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? {
      return addLookupTable.getParentOfType(requiredClass, strict)
  }

  public override fun getModule(): Module? {
      return addLookupTable.module
  }

  public override fun copyFrom(other: DomElement?) {
      addLookupTable.copyFrom(other)
  }

  /**
   * The copy is returned as the delegate produces it, without passing through wrap, so callers who
   * need the project interface must wrap it themselves; createStableCopy below behaves the same
   * way.
   */
  public override fun <T : DomElement?> createMockCopy(physical: Boolean): T {
      return addLookupTable.createMockCopy(physical)
  }

  public override fun <T : DomElement?> createStableCopy(): T {
      return addLookupTable.createStableCopy()
  }

  public override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>?): T? {
      return addLookupTable.getAnnotation(annotationClass)
  }

  /**
   * User data lives on the delegate, so two wrappers around one element share their values, and
   * code holding the unwrapped element sees what is put here.
   */
  override fun <T : Any?> getUserData(key: Key<T>): T? {
      return addLookupTable.getUserData(key)
  }

  override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
      addLookupTable.putUserData(key, value)
  }
}

/**
 * Builds a new wrapper on each call with no caching, so wrapping one element twice yields two
 * distinct objects that share all state through the delegate.
 */
fun AddLookupTable.wrap() : com.telsaria.ampjpb.liquibase.dom.AddLookupTable = JpabAddLookupTableWrapper(this)
