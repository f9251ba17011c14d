/*
 * Maps Spring Boot configuration-properties keys to setter methods and setter methods back to
 * keys. The forward direction starts from a setter or a class. It builds dotted paths from the
 * ConfigurationProperties prefix of the top-level class plus the canonical names of the setters
 * that lead into nested static classes. The reverse direction takes a properties-file key,
 * searches annotated classes within the key's use scope and walks their setters one segment at a
 * time. Both directions compare names only after passing them through convertNameToCanonicalName,
 * which splits camel case with dashes and lower-cases the result.
 */
package com.telsaria.ampsbb.properties.configuration

import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import com.telsaria.ampjpb.util.isSetter
import com.intellij.lang.properties.psi.impl.PropertyKeyImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiParameter
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PsiTypesUtil
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElementOfType
import java.util.Locale

/**
 * Returns the first annotation whose qualified name is ConfigurationProperties, or null when the
 * class has none.
 */
internal fun UClass.configurationPropertiesAnnotation(): UAnnotation? =
        uAnnotations.firstOrNull { it.qualifiedName == "org.springframework.boot.context.properties.ConfigurationProperties" }

object ConfigurationPropertiesBindingUtils {

    /**
     * For setMaxSize in a class with prefix app.cache, every path of the containing class is
     * extended by max-size through withSuffix. Methods not named set... give an empty set.
     */
    fun computeConfigurationPropertiesPath(setter: UMethod): Set<ConfigurationPropertiesPath> {
        if (!setter.name.startsWith("set")) return emptySet()
        val setterSegment = setterNameToPropertiesSegment(setter) ?: return emptySet()
        val containingUClass = setter.getContainingUClass() ?: return emptySet()
        return computeConfigurationPropertiesPath(containingUClass)
            .map { it.withSuffix(setterSegment) }
            .toSet()
    }

    /**
     * A top-level class yields its own prefix. A static nested class yields one path for each
     * chain of setters that reaches it from the top-level class. Every other class, such as a
     * non-static inner class, yields nothing.
     */
    fun computeConfigurationPropertiesPath(containerUClass: UClass): Set<ConfigurationPropertiesPath> {
        val psiClass = containerUClass.javaPsi
        if (ClassUtil.isTopLevelClass(psiClass)) {
            val annotation = containerUClass.configurationPropertiesAnnotation()    //top level class with @ConfigurationProperties
            val list = annotation?.configurationPropertiesPrefixPath() ?: return emptySet()
            return setOf(ConfigurationPropertiesPath(list))
        } else if (containerUClass.isInnerStaticClass()) {                              //Inner static class
            val topLevelClass = containerUClass.getTopLevelParentClass() ?: return emptySet()
            val propertiesPrefixSegments = topLevelClass
                .configurationPropertiesAnnotation()
                ?.configurationPropertiesPrefixPath() ?: return emptySet()
            val containerType = PsiTypesUtil.getClassType(psiClass)
            val subContainerClasses = topLevelClass
                .innerStaticClassesRecursive()
                .associateBy { PsiTypesUtil.getClassType(it.javaPsi) }
            // The container is expected to be among the nested static classes collected from its
            // top-level ancestor.
            assert(subContainerClasses.values.contains(containerUClass))
            val containerSetters = mutableListOf<Array<UMethod>>()
            topLevelClass.findSettersRecursive(containerType, subContainerClasses, emptyArray(), containerSetters)
            // With prefix [app] and the setter chain setDb then setPool, the result is the path
            // [app, db, pool].
            return containerSetters
                .map { settersToPropertiesSegments(it) ?: return emptySet() }
                .map { propertiesPrefixSegments + it }
                .map { ConfigurationPropertiesPath(it) }
                .toSet()
        } else {
            return emptySet()
        }
    }

    /**
     * Returns nothing when the ConfigurationProperties annotation class cannot be resolved in the
     * project.
     */
    private fun findConfigurationPropertiesSetters(
        project: Project,
        key: List<String>,
        scope: SearchScope,
    ): Set<UMethod> {
        val pc = JavaPsiFacade.getInstance(project).findClass(
            "org.springframework.boot.context.properties.ConfigurationProperties",
            GlobalSearchScope.allScope(project)
        ) ?: return emptySet()
        return AnnotatedElementsSearch
            .searchPsiClasses(pc, scope)
            .asSequence()
            .mapNotNull { it.toUElementOfType<UClass>() }
            .mapNotNull { findSetterForKey(it, key) }
            .toSet()
    }

    /**
     * The prefix must match the leading segments of the key. For prefix [app] and key [app, db,
     * url], setDb is looked up in the class, then setUrl in the class of setDb's parameter type,
     * and setUrl is returned. A key equal to the prefix leaves the loop unrun and returns null. A
     * non-class parameter type before the last segment also ends in null.
     */
    private fun findSetterForKey(configurationPropertiesClass: UClass, key: List<String>): UMethod? {
        val annotation = configurationPropertiesClass
            .uAnnotations
            .firstOrNull { it.qualifiedName == "org.springframework.boot.context.properties.ConfigurationProperties" }
            ?: return null
        val prefix = annotation.configurationPropertiesPrefixPath() ?: return null
        if (prefix.size > key.size || !prefix.indices.all { key[it] == prefix[it] }) {
            return null
        }
        var parentClass: UClass? = configurationPropertiesClass
        var setter: UMethod? = null
        for (i in prefix.size..key.lastIndex) {
            val segment = key[i]
            setter = parentClass
                ?.setters()
                ?.firstOrNull { it.name.startsWith("set") && setterNameToPropertiesSegment(it) == segment }
                ?: return null
            parentClass = setter.firstParam()
                ?.type
                ?.let { PsiTypesUtil.getPsiClass(it) }
                ?.toUElementOfType<UClass>()
        }
        return setter
    }


    private fun settersToPropertiesSegments(setters: Array<UMethod>): List<String> {
        return setters.map { setterNameToPropertiesSegment(it) }
    }

    private fun setterNameToPropertiesSegment(uMethod: UMethod): String {
        val rawName = uMethod.name.removePrefix("set")
        return convertNameToCanonicalName(rawName)
    }

    /**
     * Each setter of this class that takes searchedType finishes one chain. Setters taking another
     * nested container continue the search inside that class. Recursion into the same class, and
     * into a type already taken by a setter earlier in the chain, is skipped, which keeps cyclic
     * nesting from recursing forever.
     */
    private fun UClass.findSettersRecursive(
        searchedType: PsiClassType,
        subContainerClasses: Map<PsiClassType, UClass>,
        parentSetters: Array<UMethod>,
        result: MutableList<Array<UMethod>>,
    ) {
        val setters = this.setters().toList()
        setters
            .filter { it.firstParam()?.type == searchedType }
            .forEach { result.add(parentSetters + it) }
        setters
            .mapNotNull { setter ->
                setter
                    .firstParam()
                    ?.type
                    ?.let { subContainerClasses[it] }
                    ?.let { Pair(setter, it) }
            }
            .filter { (setter, uClass) ->
                uClass != this && parentSetters.none { it.firstParam()?.type == setter.firstParam()?.type }
            }
            .forEach { (setter, uClass) ->
                uClass.findSettersRecursive(searchedType, subContainerClasses, parentSetters + setter, result)
            }
    }

    /**
     * Lists the direct static nested classes first, followed by all of their static descendants.
     */
    private fun UClass.innerStaticClassesRecursive(): List<UClass> {
        val innerStaticClasses = this.innerStaticClasses()
        return innerStaticClasses + innerStaticClasses.flatMap { it.innerStaticClassesRecursive() }
    }

    private fun UClass.innerStaticClasses(): List<UClass> {
        return this.innerClasses.filter { it.isStatic }
    }

    private fun UMethod.firstParam(): PsiParameter? = this.javaPsi.parameterList.parameters.firstOrNull()

    /**
     * Instance methods, excluding constructors, for which isSetter returns true.
     */
    private fun UClass.setters() = this.methods
        .asSequence()
        .filterNot { it.isStatic }
        .filterNot { it.isConstructor }
        .filter { it.javaPsi.isSetter() }

    /**
     * Walks outward through enclosing classes. A class with no enclosing class returns itself. If
     * any enclosing class on the way is not static, the result is null.
     */
    fun UClass.getTopLevelParentClass(): UClass? {
        val parentClass = this.getParentOfType(UClass::class.java, true) ?: return this
        if (ClassUtil.isTopLevelClass(parentClass.javaPsi))
            return parentClass

        if (parentClass.isInnerStaticClass())
            return parentClass.getTopLevelParentClass()
        return null
    }

    fun UClass.isInnerStaticClass(): Boolean {
        return this.isStatic && (this.getContainingUClass() != null)
    }

    /**
     * The value attribute is tried before prefix. A missing attribute gives null, so the class is
     * ignored. A value that does not evaluate to a constant string gives an empty prefix.
     */
    private fun UAnnotation.configurationPropertiesPrefixPath(): List<String>? {
        val value = this.findDeclaredAttributeValue("value")
            ?: this.findDeclaredAttributeValue("prefix")
            ?: return null
        val prefixValue = value.evaluateString() ?: return emptyList()
        return prefixValue.getCanonicalPropertiesPath()
    }

    /**
     * For example, app.myCache becomes [app, my-cache].
     */
    private fun String.getCanonicalPropertiesPath(): List<String>? {
        val list = this
            .split(".")
            .map { convertNameToCanonicalName(it) }
        return list.ifEmpty { null }
    }

    /**
     * The raw key text is canonicalized first, so app.cache.maxSize is matched as [app, cache,
     * max-size].
     */
    fun findReferencedElements(propertyKey: PropertyKeyImpl): List<PsiElement> {
        val text = propertyKey.text
        val key = text.getCanonicalPropertiesPath() ?: return emptyList()
        val project = propertyKey.project
        val useScope = propertyKey.useScope
        return findConfigurationPropertiesSetters(project, key, useScope).map { it.javaPsi }
    }

    private fun refinePropertiesSegment(segment: String): String? {
        val s = segment.trim()
        if (s.isEmpty()) {
            return null
        }
        return buildString {
            for (c in s) {
                if (c.isLetterOrDigit() || c == '-' || c == '_') {
                    append(c.lowercase())
                } else {
                    return null
                }
            }
        }
    }

    /**
     * Inserts a dash before each upper-case letter that sits between two lower-case letters, then
     * lower-cases everything. MaxPoolSize becomes max-pool-size, while URL has no such letter and
     * becomes url. The first and last characters are never checked, and the extra increment skips
     * over the inserted dash.
     */
    fun convertNameToCanonicalName(propertyName: String): String {
        val str = StringBuilder(propertyName)
        var i = 1
        while (i < str.length - 1) {
            if (isUnderscoreRequired(str[i - 1], str[i], str[i + 1])) {
                str.insert(i, '-')
                ++i
            }
            ++i
        }
        return str.toString().lowercase(Locale.getDefault())
    }

    private fun isUnderscoreRequired(before: Char, current: Char, after: Char): Boolean {
        return before.isLowerCase() && current.isUpperCase() && after.isLowerCase()
    }
}
