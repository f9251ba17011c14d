/*
 * Presents an IntelliJ Liquibase AddNotNullConstraint DOM element as this project's
 * AddNotNullConstraint by passing each call to the wrapped instance unchanged. Only the table and
 * column name getters come from the project interface; the other members come from DomElement and
 * are forwarded in the same way. No state is held here besides the delegate, so every result is
 * taken from the delegate at call time, and any edit made through the wrapper lands on the
 * delegate.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.liquibase.common.dom.AddNotNullConstraint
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
 * The fully qualified supertype avoids a clash with the imported IntelliJ AddNotNullConstraint of
 * the same simple name.
 */
open class JpabAddNotNullConstraintWrapper(private val addNotNullConstraint: AddNotNullConstraint) : com.telsaria.ampjpb.liquibase.dom.AddNotNullConstraint, DomElement  {

  /**
   * Passes on the delegate's attribute value object without copying it, so edits made through it
   * change the underlying attribute.
   */
  override fun getColumnName(): GenericAttributeValue<String> {
    return addNotNullConstraint.columnName
  }

  public override fun getTableName() : GenericAttributeValue<String> {
      return addNotNullConstraint.tableName
  }

  public override fun getXmlTag() : XmlTag? {
      return addNotNullConstraint.xmlTag
  }

  public override fun getXmlElement() : XmlElement? {
      return addNotNullConstraint.xmlElement
  }

  /**
   * The parent is the delegate's parent and is not wrapped, so walking upward leaves the project
   * types; getParentOfType below also returns unwrapped results.
   */
  public override fun getParent() : DomElement? {
      return addNotNullConstraint.parent
  }


  /**
   * Forwarded so that a wrapper around an element with no tag yet can still get one; any tag
   * created belongs to the delegate.
   */
  public override fun ensureTagExists() : XmlTag? {
      return addNotNullConstraint.ensureTagExists()
  }

  public override fun ensureXmlElementExists() : XmlElement?{
      return addNotNullConstraint.ensureXmlElementExists()
  }


  public override fun undefine() {
      addNotNullConstraint.undefine()
  }

  public override fun isValid() : Boolean{
      return addNotNullConstraint.isValid
  }

  public override fun exists() : Boolean{
      return addNotNullConstraint.exists()
  }

  public override fun getGenericInfo() : DomGenericInfo{
      return addNotNullConstraint.genericInfo
  }

  @NlsSafe
  public override fun getXmlElementName() : String {
      return addNotNullConstraint.xmlElementName
  }

  @NlsSafe
  public override fun getXmlElementNamespace() : String {
      return addNotNullConstraint.xmlElementNamespace
  }

  @NonNls
  public override fun getXmlElementNamespaceKey() : String? {
      return addNotNullConstraint.xmlElementNamespaceKey
  }

  /**
   * The visitor is passed to the delegate's accept, so the delegate, not this wrapper's type,
   * decides which visitor method runs.
   */
  public override fun accept(visitor: DomElementVisitor?) {
      addNotNullConstraint.accept(visitor)
  }

  public override fun acceptChildren(visitor: DomElementVisitor?) {
      addNotNullConstraint.acceptChildren(visitor)
  }

  public override fun getManager() : DomManager {
      return addNotNullConstraint.manager
  }

  public override fun getDomElementType() : Type{
      return addNotNullConstraint.domElementType
  }

  public override fun getChildDescription() : AbstractDomChildrenDescription? {
      return addNotNullConstraint.childDescription
  }

  public override fun getNameStrategy() : DomNameStrategy {
      return addNotNullConstraint.nameStrategy
  }

  public override fun getPresentation() : ElementPresentation{
      return addNotNullConstraint.presentation
  }

  public override fun getResolveScope() : GlobalSearchScope?{
      return addNotNullConstraint.resolveScope
  }

  public override fun <T : DomElement?> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? {
      return addNotNullConstraint.getParentOfType(requiredClass, strict)
  }

  public override fun getModule(): Module? {
      return addNotNullConstraint.module
  }

  public override fun copyFrom(other: DomElement?) {
      addNotNullConstraint.copyFrom(other)
  }

  /**
   * Like createStableCopy below, the copy is the delegate's own result and is not wrapped again.
   */
  public override fun <T : DomElement?> createMockCopy(physical: Boolean): T {
      return addNotNullConstraint.createMockCopy(physical)
  }

  public override fun <T : DomElement?> createStableCopy(): T {
      return addNotNullConstraint.createStableCopy()
  }

  public override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>?): T? {
      return addNotNullConstraint.getAnnotation(annotationClass)
  }

  override fun <T : Any?> getUserData(key: Key<T>): T? {
      return addNotNullConstraint.getUserData(key)
  }

  override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
      addNotNullConstraint.putUserData(key, value)
  }
}

/**
 * Each call allocates a fresh wrapper and neither checks nor caches the receiver, so repeated
 * calls on one element give separate objects over shared state.
 */
fun AddNotNullConstraint.wrap() : com.telsaria.ampjpb.liquibase.dom.AddNotNullConstraint = JpabAddNotNullConstraintWrapper(this)
