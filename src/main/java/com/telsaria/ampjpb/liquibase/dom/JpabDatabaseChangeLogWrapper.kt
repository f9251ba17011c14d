/*
 * Adapts a change log from the IntelliJ Liquibase plugin's DOM model to this plugin's
 * DatabaseChangeLog interface. The collection getters and add methods call the wrapped change log
 * and convert each returned child with wrap(). The DomElement methods forward straight to the
 * wrapped change log and return its results unconverted. hasChangeSets, path, findOrCreateProperty
 * and isProjectChangeLog instead run the interface's default bodies on the wrapper itself. The
 * class holds no state beyond the wrapped reference, and the wrap() extension at the end builds a
 * new wrapper on every call.
 */
package com.telsaria.ampjpb.liquibase.dom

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
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription
import com.intellij.util.xml.reflect.DomGenericInfo
import org.jetbrains.annotations.NonNls
import java.lang.reflect.Type

// Exposes a Liquibase plugin change log through this plugin's DatabaseChangeLog, delegating DOM calls to it.
class JpabDatabaseChangeLogWrapper(
    private val changeLog: com.intellij.liquibase.common.dom.DatabaseChangeLog
) : DatabaseChangeLog, DomElement {
    /**
     * Each read maps the current included directories afresh, so the list and its wrappers are new
     * objects on every access and are never cached.
     */
    override val includedDirectories: List<IncludeAll> get() {
        return changeLog.getIncludedDirectories().map { it.wrap() }
    }

    override val includedFiles: List<IncludeFile> get() {
        return changeLog.getIncludedFiles().map { it.wrap() }
    }

    override val changeSets: List<ChangeSet> get() {
        return changeLog.getChangeSets().map { it.wrap() }
    }

    /**
     * The wrapped change log creates the new change set; only the element it returns is converted.
     */
    override fun addChangeSet(): ChangeSet {
        return changeLog.addChangeSet().wrap()
    }

    override val properties: List<Property> get() {
        return changeLog.getProperties().map { it.wrap() }
    }

    override fun addProperty(): Property = changeLog.addProperty().wrap()

    /**
     * The index is passed through unchanged, so its valid range is whatever the wrapped
     * addProperty accepts.
     */
    override fun addProperty(index: Int): Property {
        return changeLog.addProperty(index).wrap()
    }

    override fun hasChangeSets(): Boolean {
        // Runs the interface's default body with this wrapper as the receiver, so any members it
        // reads resolve to the overrides above and see wrapped children.
        return super<DatabaseChangeLog>.hasChangeSets()
    }

    override val path: String?
        get() = super<DatabaseChangeLog>.path

    override fun findOrCreateProperty(name: String, dbms: String): Property {
        return super<DatabaseChangeLog>.findOrCreateProperty(name, dbms)
    }

    override fun isProjectChangeLog(): Boolean {
        return super<DatabaseChangeLog>.isProjectChangeLog()
    }

    override fun getXmlTag(): XmlTag? {
        return changeLog.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return changeLog.xmlElement
    }

    /**
     * Returns the wrapped element's parent as it is, without converting it to this plugin's types.
     */
    override fun getParent(): DomElement? {
        return changeLog.parent
    }

    override fun ensureTagExists(): XmlTag {
        return changeLog.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement {
        return changeLog.ensureXmlElementExists()
    }

    override fun undefine() {
        changeLog.undefine()
    }

    override fun isValid(): Boolean {
        return changeLog.isValid
    }

    override fun exists(): Boolean {
        return changeLog.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return changeLog.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return changeLog.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return changeLog.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return changeLog.xmlElementNamespaceKey
    }

    /**
     * The visitor is dispatched by the wrapped element, not by this wrapper.
     */
    override fun accept(visitor: DomElementVisitor) {
        changeLog.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        changeLog.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return changeLog.manager
    }

    override fun getDomElementType(): Type {
        return changeLog.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return changeLog.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return changeLog.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return changeLog.presentation
    }

    override fun getResolveScope(): GlobalSearchScope {
        return changeLog.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>, strict: Boolean): T? {
        return changeLog.getParentOfType(aClass, strict)
    }

    override fun getModule(): Module? {
        return changeLog.getModule()
    }

    override fun copyFrom(other: DomElement) {
        changeLog.copyFrom(other)
    }

    /**
     * The wrapped element produces the copy, and it is returned unwrapped, typed only by the
     * caller's T.
     */
    override fun <T : DomElement?> createMockCopy(explicitOnly: Boolean): T {
        return changeLog.createMockCopy(explicitOnly)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return changeLog.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? {
        return changeLog.getAnnotation(annotationClass)
    }

    /**
     * User data is read and written on the wrapped element, so separate wrappers of the same
     * change log share the same entries.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return changeLog.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        changeLog.putUserData(key, value)
    }
}

/**
 * Builds a new wrapper on each call without caching, so two calls on one change log give two
 * distinct objects.
 */
fun com.intellij.liquibase.common.dom.DatabaseChangeLog.wrap(): DatabaseChangeLog {
    return JpabDatabaseChangeLogWrapper(this)
}
