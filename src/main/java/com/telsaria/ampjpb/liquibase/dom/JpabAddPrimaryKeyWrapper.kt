/*
 * Exposes an IntelliJ Liquibase AddPrimaryKey DOM element through this project's AddPrimaryKey
 * interface, forwarding each member to the wrapped instance. The table name and column names
 * getters make up the project side. Every DomElement member is forwarded too, so the wrapper can
 * stand wherever a DOM element is expected. Only the delegate holds state, and the wrap extension
 * at the end creates the instances.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.liquibase.common.dom.AddPrimaryKey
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
 * The supertype is fully qualified because the imported IntelliJ AddPrimaryKey shares its simple
 * name; the class is open, so a subclass may replace a single forwarder.
 */
open class JpabAddPrimaryKeyWrapper(private val addPrimaryKey: AddPrimaryKey) : com.telsaria.ampjpb.liquibase.dom.AddPrimaryKey, DomElement  {

  /**
   * Column names come back as one string-valued attribute rather than a list, and it is the
   * delegate's own object, so any splitting into separate names is left to the caller.
   */
  override fun getColumnNames(): GenericAttributeValue<String> {
    return addPrimaryKey.columnNames
  }

  public override fun getTableName() : GenericAttributeValue<String> {
      return addPrimaryKey.tableName
  }

  public override fun getXmlTag() : XmlTag? {
      return addPrimaryKey.xmlTag
  }

  public override fun getXmlElement() : XmlElement? {
      return addPrimaryKey.xmlElement
  }

  public override fun getParent() : DomElement? {
      return addPrimaryKey.parent
  }


  public override fun ensureTagExists() : XmlTag? {
      return addPrimaryKey.ensureTagExists()
  }

  public override fun ensureXmlElementExists() : XmlElement?{
      return addPrimaryKey.ensureXmlElementExists()
  }


  public override fun undefine() {
      addPrimaryKey.undefine()
  }

  /**
   * Neither validity nor existence is cached here, so each call gives the delegate's current
   * answer.
   */
  public override fun isValid() : Boolean{
      return addPrimaryKey.isValid
  }

  public override fun exists() : Boolean{
      return addPrimaryKey.exists()
  }

  public override fun getGenericInfo() : DomGenericInfo{
      return addPrimaryKey.genericInfo
  }

  @NlsSafe
  public override fun getXmlElementName() : String {
      return addPrimaryKey.xmlElementName
  }

  @NlsSafe
  public override fun getXmlElementNamespace() : String {
      return addPrimaryKey.xmlElementNamespace
  }

  /**
   * Nullable, and passed on from the delegate as is.
   */
  @NonNls
  public override fun getXmlElementNamespaceKey() : String? {
      return addPrimaryKey.xmlElementNamespaceKey
  }

  public override fun accept(visitor: DomElementVisitor?) {
      addPrimaryKey.accept(visitor)
  }

  public override fun acceptChildren(visitor: DomElementVisitor?) {
      addPrimaryKey.acceptChildren(visitor)
  }

  public override fun getManager() : DomManager {
      return addPrimaryKey.manager
  }

  public override fun getDomElementType() : Type{
      return addPrimaryKey.domElementType
  }

  public override fun getChildDescription() : AbstractDomChildrenDescription? {
      return addPrimaryKey.childDescription
  }

  public override fun getNameStrategy() : DomNameStrategy {
      return addPrimaryKey.nameStrategy
  }

  public override fun getPresentation() : ElementPresentation{
      return addPrimaryKey.presentation
  }

  public override fun getResolveScope() : GlobalSearchScope?{
      return addPrimaryKey.resolveScope
  }

  public override fun <T : DomElement?> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? {
      return addPrimaryKey.getParentOfType(requiredClass, strict)
  }

  public override fun getModule(): Module? {
      return addPrimaryKey.module
  }

  public override fun copyFrom(other: DomElement?) {
      addPrimaryKey.copyFrom(other)
  }

  public override fun <T : DomElement?> createMockCopy(physical: Boolean): T {
      return addPrimaryKey.createMockCopy(physical)
  }

  public override fun <T : DomElement?> createStableCopy(): T {
      return addPrimaryKey.createStableCopy()
  }

  public override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>?): T? {
      return addPrimaryKey.getAnnotation(annotationClass)
  }

  /**
   * Reads and writes user data on the delegate, so values are shared with the unwrapped element
   * and with any other wrapper of it.
   */
  override fun <T : Any?> getUserData(key: Key<T>): T? {
      return addPrimaryKey.getUserData(key)
  }

  override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
      addPrimaryKey.putUserData(key, value)
  }
}

/**
 * Returns a new wrapper each time, typed as the project interface rather than the wrapper class.
 */
fun AddPrimaryKey.wrap() : com.telsaria.ampjpb.liquibase.dom.AddPrimaryKey = JpabAddPrimaryKeyWrapper(this)
