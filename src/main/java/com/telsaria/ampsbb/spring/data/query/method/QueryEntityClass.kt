/*
 * Wraps a PSI entity class as a QueryEntityClass and adds name and type helpers for
 * QueryEntityAttribute. A repository class is mapped to its domain class through RepositorySearch
 * and then wrapped. Attribute types that resolve to entity classes are wrapped the same way, which
 * lets callers descend into nested entities.
 */
package com.telsaria.ampsbb.spring.data.query.method

import com.intellij.psi.PsiClass
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampsbb.spring.data.query.method.expression.Keyword
import com.intellij.psi.PsiClassType

interface QueryEntityClass {
    val simpleName: String
    val qName: String
    val attributes: Set<QueryEntityAttribute>

    companion object {
        // A new wrapper is created on every call, so instances are not shared between callers.
        fun fromPsiClass(entityPsiClass: PsiClass): QueryEntityClass {
            return QueryEntityClassImpl(entityPsiClass)
        }
    }
}

val PsiClass.repositoryEntityClass: QueryEntityClass? get() {
    // Yields null when the repository has no domain class.
    return RepositorySearch.getInstance(project).getDomainClass(this)?.let(QueryEntityClass::fromPsiClass);
}

/** The same read as functions, e.g. repoClass.getRepositoryEntityClass() or getRepositoryEntityClass(repoClass). */
@JvmName("repositoryEntityClassOfReceiver")
fun PsiClass.getRepositoryEntityClass(): QueryEntityClass? = repositoryEntityClass

@JvmName("repositoryEntityClassOf")
fun getRepositoryEntityClass(repoClass: PsiClass): QueryEntityClass? = repoClass.repositoryEntityClass

val QueryEntityAttribute.capitalizedName: String
    get() = name.capitalize()

val QueryEntityAttribute.decapitalizedName: String
    get() = name.decapitalize()

/**
 * A case-sensitive suffix test of the name against the keyword text.
 */
infix fun QueryEntityAttribute.endsWith(keyword: Keyword): Boolean =
    name.endsWith(keyword.text)

/**
 * An empty collection gives false.
 */
infix fun QueryEntityAttribute.isNameMatchAnyOf(names: Collection<String>) = names.any(this::equalsIgnoreCapitalization)

/**
 * An exact match is tried first; otherwise both names pass through decapitalize before they are
 * compared.
 */
infix fun QueryEntityAttribute.equalsIgnoreCapitalization(otherName: String): Boolean =
    otherName == name || isDecapitalizedNameMatch(otherName)

private infix fun QueryEntityAttribute.isDecapitalizedNameMatch(otherName: String): Boolean =
    otherName.decapitalize() == decapitalizedName

/**
 * Yields null when the type is not a class type, does not resolve, or resolves to a class that
 * EntityUtil does not accept as an entity.
 */
val QueryEntityAttribute.typeAsEntity: QueryEntityClass?
    get() = (type as? PsiClassType)?.resolve()
        ?.takeIf { pc -> EntityUtil.isEntity(pc) }
        ?.let(QueryEntityClass::fromPsiClass)
