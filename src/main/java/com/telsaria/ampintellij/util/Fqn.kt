/*
 * Models a Java type name as a class name, an optional package and nested generic arguments, and
 * converts it to and from text, PSI classes and PSI types. ofFullName parses text such as
 * "a.B<c.D, e.F<g.H>>" recursively, with splitGenericsByComma keeping nested arguments together.
 * ofType walks a PsiType instead, and when given a context element and an object class it resolves
 * type parameters through resolveWildcard. getName and toString render the model back to text, and
 * equality compares all three parts.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.PsiWildcardType
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.TypeConversionUtil
import java.util.StringTokenizer
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.toUElement

/**
 * @param className class name without package
 * @param packageName package name
 */
class Fqn(
    val className: String,
    val packageName: String?,
    val generics: List<Fqn> = emptyList(),
) {

    /**
     * Generics are never included; with a null or empty package this is just className, while
     * Fqn("B", "a") gives "a.B".
     */
    val externalFullName: String
        get() = if (packageName.isNullOrEmpty())
            className else "$packageName.$className"

    /**
     * Recurses into each argument with the same flag, so full=false drops packages at every level:
     * a.B<c.D> renders as "B<D>", and arguments are joined with ", ".
     */
    fun getName(full: Boolean): String {
        val external = if (full && !packageName.isNullOrEmpty())
            externalFullName else className
        return if (generics.isEmpty())
            external else external + "<" + generics.joinToString { g -> g.getName(full) } + ">"
    }

    /**
     * Follows the last generic argument down until it reaches a type without arguments; for
     * List<Map<K, V>> this yields V.
     */
    val inner: Fqn
        get() = if (generics.isEmpty()) this else generics.last().inner

    /**
     * Searches the project's all-scope, so library classes are found too; returns null when
     * nothing matches externalFullName.
     */
    fun toPsiClass(project: Project): PsiClass? {
        return JavaPsiFacade.getInstance(project)
            .findClass(externalFullName, GlobalSearchScope.allScope(project))
    }

    /**
     * Returns null when this class itself is not found; each generic argument is converted by the
     * same recursive lookup.
     */
    fun toPsiType(project: Project): PsiClassType? {
        val pc = toPsiClass(project) ?: return null
        return JavaPsiFacade.getElementFactory(project)
                .createType(pc, *(generics.map { g -> g.toPsiType(project) }).toTypedArray())
    }

    /**
     * Returns a new Fqn whose generics are replaced by the given ones rather than appended to; the
     * receiver is left unchanged.
     */
    fun wrap(vararg generics: Fqn): Fqn {
        return Fqn(className, packageName, generics.toList())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Fqn

        if (className != other.className) return false
        if (packageName != other.packageName) return false
        if (generics != other.generics) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = className.hashCode()
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + generics.hashCode()
        return result
    }

    override fun toString(): String {
        return getName(true)
    }

    companion object {

        /**
         * Each constant is parsed from a plain name without "<", so it carries no generics.
         */
        val OBJECT = ofFullName(Object::class.java.canonicalName)

        val STRING = ofFullName(String::class.java.canonicalName)

        val KOTLIN_ANY = ofFullName("kotlin.Any")

        val KOTLIN_UNIT = ofFullName("kotlin.Unit")

        /** Regex to split generics fqn like 'package.Class1, package.Class2<package.Class3>' */
        private val GENERICS_SPLIT_REGEX = ",(?![^,]*[,<>]+>)".toRegex()

        /**
         * The text before the first "<" is the raw name. For "x.Map<a.S, b.L<c.T>>", the part
         * after that "<" and before the last ">" is "a.S, b.L<c.T>", which splits into two
         * arguments that are trimmed and parsed recursively. A name without "<" returns at once
         * with no generics.
         */
        fun ofFullName(fullName: String): Fqn {
            val external = fullName.substringBefore("<")
            val className = ClassUtil.extractClassName(external)
            val packageName = ClassUtil.extractPackageName(external)
            return if (external == fullName) {
                Fqn(className, packageName)
            } else {
                val innersText = fullName
                    .substringAfter("<")
                    .substringBeforeLast(">")
                val generics = innersText
                    .splitGenericsByComma()
                    .map { genericFullName ->
                        ofFullName(genericFullName.trim())
                    }
                Fqn(className, packageName, generics)
            }
        }

        /** Splits only on commas outside nested '<...>' so inner generic arguments stay together. */
        private fun String.splitGenericsByComma(): List<String> {
            val generics = mutableListOf<String>()
            // The returnDelims flag makes ",", "<" and ">" come back as tokens, so the depth
            // counter below sees every bracket.
            val tokenizer = StringTokenizer(this, ",<>", true)
            var nextToken = StringBuilder()
            // Depth of currently open "<"; a comma splits only at depth 0, so "A, B<C,D>" gives
            // "A" and " B<C,D>", with the caller trimming the space.
            var waitCloseGenerics = 0

            while (tokenizer.hasMoreTokens()) {
                val token = tokenizer.nextToken()
                when (token) {
                    "," -> {
                        if (waitCloseGenerics == 0) {
                            generics.add(nextToken.toString())
                            nextToken = StringBuilder()
                        } else {
                            nextToken.append(token)
                        }
                    }
                    "<" -> {
                        waitCloseGenerics++
                        nextToken.append(token)
                    }
                    ">" -> {
                        waitCloseGenerics--
                        nextToken.append(token)
                    }
                    else -> {
                        nextToken.append(token)
                    }
                }
            }

            // A blank trailing piece is not added, so an all-blank input yields an empty list.
            if (nextToken.isNotBlank())
                generics.add(nextToken.toString())

            return generics
        }

        /**
         * Returns null when the class has no qualified name.
         */
        fun ofClass(psiClass: PsiClass): Fqn? {
            return psiClass.qualifiedName?.let { fullName -> ofFullName(fullName) }
        }

        fun ofType(psiType: PsiType, element: PsiElement? = null, objectClass: PsiClass? = null): Fqn {
            // The fallback parses canonicalText, used for primitives, arrays, unbounded wildcards
            // and type parameters that cannot be resolved.
            val defaultResult = ofFullName(psiType.canonicalText)
            // A wildcard is replaced by its bound; an unbounded "?" has a null bound and falls
            // back to the default.
            val checkedType = if (psiType is PsiWildcardType) psiType.bound else psiType
            if (checkedType !is PsiClassReferenceType) return defaultResult
            val psiClass = checkedType.resolve()
            return if (psiClass != null && psiClass !is PsiTypeParameter) {
                // checkNotNull throws IllegalStateException if the resolved class has no qualified
                // name.
                val classFqn = checkNotNull(psiClass.qualifiedName)
                val className = ClassUtil.extractClassName(classFqn)
                val packageName = ClassUtil.extractPackageName(classFqn)
                val generics = checkedType.parameters.map { param ->
                    ofType(param, element, objectClass)
                }
                Fqn(className, packageName, generics)
            } else if (element != null && objectClass != null) {
                resolveWildcard(checkedType, element, objectClass) ?: defaultResult
            } else
                defaultResult
        }

        /** Resolves a type parameter through the substitution of the element's containing class against objectClass. */
        private fun resolveWildcard(wildcard: PsiClassReferenceType, element: PsiElement, objectClass: PsiClass): Fqn? {
            // The !! throws NullPointerException when no containing class can be found for the
            // element.
            val elementContainingClass = getContainingClass(element)!!
            val classType = PsiTypesUtil.getClassType(elementContainingClass)
            val substitutor = classType.resolveGenerics().substitutor
            // Type parameters are matched by simple name only.
            val found = substitutor.substitutionMap.any { it.key.name == wildcard.name }
            if (!found) {
                // When the name is not a parameter of the containing class, the first super type
                // is converted instead, or null is returned if there is none.
                val type = wildcard.superTypes.firstOrNull() ?: return null
                return ofType(type, element, objectClass)
            }
            // elementContainingClass is passed as the superclass of objectClass, so with Base<T>
            // holding the element and Impl extends Base<String>, T maps to String.
            val resolvedSubstitutor = TypeConversionUtil.getSuperClassSubstitutor(
                elementContainingClass,
                objectClass,
                substitutor
            )
            for (entry in resolvedSubstitutor.substitutionMap) {
                if (entry.key.name == wildcard.name) {
                    // A null mapping, as with raw inheritance, returns null, so ofType falls back
                    // to its default.
                    val value = entry.value ?: return null
                    return ofType(value, element, objectClass)
                }
            }
            // Reached when the name matched in the containing class's own substitutor but not in
            // the resolved one.
            throw NoSuchElementException("Collection contains no element matching the predicate.")
        }
    }
}

/**
 * Tries the element itself if it is a PsiClass, then its UAST containing class, then the element
 * viewed as a class through UAST, and finally the nearest PsiClass parent; returns null for a null
 * element.
 */
internal fun getContainingClass(element: PsiElement?): PsiClass? {
    return if (element == null)
        null
    else if (element is PsiClass)
        element
    else element.toUElement()
        ?.getContainingUClass()?.javaPsi
        ?: element.toUElement()?.javaPsi as? PsiClass
        ?: PsiTreeUtil.getParentOfType(element, PsiClass::class.java)
}
