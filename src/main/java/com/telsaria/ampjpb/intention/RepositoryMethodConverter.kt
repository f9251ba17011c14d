/*
 * Builds JPQL from a repository method's parsed name. Update values, conditions and ordering turn
 * property names into paths through one Query object, which records the collection joins they
 * need. Parameters come from a single shared counter, so their positions follow the order in which
 * the clauses are built. The select part follows the method type, the from part appends the
 * recorded joins, and the where part joins and-groups with or. A property that can't be resolved,
 * or a condition without a JPQL form, raises ExtractJpqlQueryException.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.model.RepositoryMethod
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

/**
 * Turns a derived query method ("findByNameAndAgeGreaterThanOrderByNameDesc") into the JPQL its
 * name stands for, so it can be written into a @Query annotation.
 */
@Service(Service.Level.PROJECT)
class RepositoryMethodConverter(val project: Project) {

    /**
     * The JPQL of a method declared in a repository; its entity is the repository's domain class.
     * Throws [ExtractJpqlQueryException] when the domain class or a property can't be found.
     */
    fun extractJPQL(repositoryMethod: RepositoryMethodPsi, useNamedParameters: Boolean): String {
        val repositoryClass = repositoryMethod.psiMethod.containingClass
            ?: throw ExtractJpqlQueryException("Method '${repositoryMethod.name}' is not declared in a repository")
        val entityClass = RepositorySearch.getInstance(project).getDomainClass(repositoryClass)
            ?: throw ExtractJpqlQueryException("Domain class of '${repositoryClass.name}' is not found")
        return extractJPQL(repositoryMethod, entityClass, useNamedParameters)
    }

    /**
     * The JPQL of the method run against [entityClass]; parameters are ":name" (by the method's
     * parameter names) or "?1", "?2"... in the order the conditions take them.
     */
    fun extractJPQL(repositoryMethod: RepositoryMethod, entityClass: PsiClass, useNamedParameters: Boolean): String {
        val partTree = repositoryMethod.partTree
        val entityName = EntityUtil.getInstance(project).getEntityName(entityClass)
        // The alias is the entity name's first letter in lower case, so User gives u; an empty
        // entity name gives e.
        val alias = entityName.take(1).lowercase().ifEmpty { "e" }
        val query = Query(entityClass, alias)

        var parameterIdx = 0
        // Each call takes the next index, so clauses are built in the order the method declares
        // its parameters: set values first, then conditions, while ordering takes none. For
        // example, findByNameAndAgeGreaterThan gives ?1 and ?2, or :name and :age.
        val nextParameter = {
            val idx = parameterIdx++
            if (useNamedParameters) ":" + repositoryMethod.getParameterName(idx) else "?" + (idx + 1)
        }
        // Update values take their parameters before the conditions, as the generated method declares them.
        val set = (repositoryMethod as? RepositoryMethodModel)?.takeIf { it.type == RepositoryMethod.MethodType.Update }
            ?.updateValues?.joinToString(", ") { updateValue ->
                val value = if (updateValue.valueType == RepositoryMethodModel.ValueType.Literal) updateValue.value.orEmpty() else nextParameter()
                // Literal update values are written as they are, with null becoming empty text;
                // any other value takes a parameter.
                query.path(updateValue.attributeName, JoinProperty.Type.INNER) + " = " + value
            }
        // Each or-part becomes an and-joined group, and groups that come out empty are dropped.
        val where = partTree.predicateNodes.map { orPart ->
            orPart.children.joinToString(" and ") { part -> condition(query, part, partTree.isAllIgnoreCase, nextParameter) }
        }.filter { it.isNotEmpty() }
        // Ordering uses LEFT joins and conditions use INNER ones. Join reuse needs both path and
        // type to match, so a collection used in both places gets two joins.
        val orderBy = partTree.orderBySource.orders.joinToString(", ") { order ->
            query.path(order.property, JoinProperty.Type.LEFT) + if (order.isDescending) " desc" else " asc"
        }

        val select = when (repositoryMethod.type) {
            RepositoryMethod.MethodType.Count -> "select count(${if (partTree.isDistinct) "distinct " else ""}$alias)"
            RepositoryMethod.MethodType.Exists -> "select case when count($alias) > 0 then true else false end"
            RepositoryMethod.MethodType.Delete -> "delete"
            RepositoryMethod.MethodType.Update -> "update"
            else -> "select ${if (repositoryMethod.isQueryDistinct) "distinct " else ""}$alias"
        }
        // An update names the entity without from and carries its set clause; every other form
        // reads from Entity alias. Joins follow in the order path created them.
        val from = (if (set != null) " $entityName $alias set $set" else " from $entityName $alias") + query.joins.joinToString("") { (join, joinAlias) ->
            (if (join.type == JoinProperty.Type.LEFT) " left join " else " join ") + join.propertyName + " " + joinAlias
        }
        // Groups are bracketed only when there are several and a group contains an and. For
        // example, findByNameAndAgeOrEmail gives where (u.name = ?1 and u.age = ?2) or u.email =
        // ?3.
        return select + from +
                (if (where.isEmpty()) "" else " where " + where.joinToString(" or ") { if (where.size > 1 && it.contains(" and ")) "($it)" else it }) +
                (if (orderBy.isEmpty()) "" else " order by $orderBy")
    }

    /**
     * Whether a modifying method needs its own @Transactional: true unless the method is meant to
     * be read-only or the repository already is transactional (not read-only) as a whole.
     */
    fun isNeedInsertTransactionalReadOnlyFalse(isTransactionalReadOnly: Boolean, repositoryClass: PsiClass): Boolean {
        if (isTransactionalReadOnly) return false
        // The annotation can only be added where Spring's transaction support is on the class path.
        JavaPsiFacade.getInstance(project).findClass(TRANSACTIONAL, repositoryClass.resolveScope) ?: return false
        // A repository without a class-level @Transactional always needs one on the method.
        val classTransactional = AnnotationUtil.findAnnotation(repositoryClass, TRANSACTIONAL) ?: return true
        // A class-level readOnly = true gives true. A plain class-level @Transactional gives false
        // whether the lookup returns false or null.
        return AnnotationUtil.getBooleanAttributeValue(classTransactional, "readOnly") == true
    }

    private fun condition(query: Query, rawPart: Part, allIgnoreCase: Boolean, nextParameter: () -> String): String {
        // "IgnoreCase" / "IgnoringCase" after a condition applies to that condition only.
        val rawProperty = rawPart.property.orEmpty()
        val ignoreCaseSuffix = IGNORE_CASE.find(rawProperty)
        // Only a simple equality part is rebuilt from the text without the suffix, so
        // NameIgnoreCase becomes Name. A suffix on any other kind of part stays in the property.
        val part = if (rawPart.type == Part.Type.SIMPLE_PROPERTY && ignoreCaseSuffix != null) {
            Part(rawProperty.removeRange(ignoreCaseSuffix.range))
        } else rawPart
        // part !== rawPart holds exactly when the suffix was stripped above.
        val ignoreCase = allIgnoreCase || (ignoreCaseSuffix != null && part !== rawPart)
        val propertyName = part.property ?: throw ExtractJpqlQueryException("Condition '$rawPart' names no property")
        val path = query.path(propertyName, JoinProperty.Type.INNER)
        val isCollection = query.isCollection(propertyName)
        // Collection properties and their parameters are never wrapped in upper().
        val left = if (ignoreCase && !isCollection) "upper($path)" else path
        // Every call consumes a parameter, so BETWEEN takes two, while null, empty, true and false
        // checks take none.
        val param = { val p = nextParameter(); if (ignoreCase && !isCollection) "upper($p)" else p }
        return when (part.type) {
            Part.Type.SIMPLE_PROPERTY -> "$left = ${param()}"
            Part.Type.NEGATING_SIMPLE_PROPERTY -> "$left <> ${param()}"
            Part.Type.BETWEEN -> "$left between ${param()} and ${param()}"
            Part.Type.IS_NULL -> "$path is null"
            Part.Type.IS_NOT_NULL -> "$path is not null"
            Part.Type.LESS_THAN, Part.Type.BEFORE -> "$left < ${param()}"
            Part.Type.LESS_THAN_EQUAL -> "$left <= ${param()}"
            Part.Type.GREATER_THAN, Part.Type.AFTER -> "$left > ${param()}"
            Part.Type.GREATER_THAN_EQUAL -> "$left >= ${param()}"
            Part.Type.LIKE -> "$left like ${param()}"
            Part.Type.NOT_LIKE -> "$left not like ${param()}"
            Part.Type.STARTING_WITH -> "$left like concat(${param()}, '%')"
            Part.Type.ENDING_WITH -> "$left like concat('%', ${param()})"
            // On a collection the parameter is tested for membership, without upper() even when
            // ignoring case. For example, findByTagsContaining gives ?1 member of u.tags.
            Part.Type.CONTAINING ->
                if (isCollection) "${nextParameter()} member of $path" else "$left like concat('%', ${param()}, '%')"
            Part.Type.NOT_CONTAINING ->
                if (isCollection) "${nextParameter()} not member of $path" else "$left not like concat('%', ${param()}, '%')"
            Part.Type.IS_EMPTY -> "$path is empty"
            Part.Type.IS_NOT_EMPTY -> "$path is not empty"
            Part.Type.IN -> "$left in ${param()}"
            Part.Type.NOT_IN -> "$left not in ${param()}"
            Part.Type.TRUE -> "$path = true"
            Part.Type.FALSE -> "$path = false"
            Part.Type.NEAR, Part.Type.WITHIN, Part.Type.REGEX, Part.Type.EXISTS ->
                throw ExtractJpqlQueryException("Condition '${part.type.keywords.first()}' has no JPQL form")
        }
    }

    /**
     * The root alias and the joins the conditions need: a path through a collection gets a join,
     * single-valued associations are navigated with dots.
     */
    private class Query(val root: PsiClass, val alias: String) {
        /**
         * Holds the joins in creation order, each with its alias; extractJPQL reads them only
         * after every clause is built.
         */
        val joins = mutableListOf<Pair<JoinProperty, String>>()

        /** The JPQL path of a property as written in a method name, e.g. "AddressCity" -> "u.address.city". */
        fun path(property: String, joinType: JoinProperty.Type): String {
            val names = resolve(root, property)
                ?: throw ExtractJpqlQueryException("No property '${property.replaceFirstChar { it.lowercase() }}' found for type '${root.name}'")
            var current = alias
            var owner: PsiClass? = root
            // Walks the resolved names from the root alias. A collection before the last name is
            // joined and the walk continues from the join alias, while the last name is never
            // joined. For example, addresses: List<Address> with AddressesCity gives
            // addresses1.city, and a single address with AddressCity gives u.address.city.
            names.forEachIndexed { idx, name ->
                val type = owner?.let { EntityUtil.getPropertyType(EntityUtil.getProperty(it, name)) }
                val path = "$current.$name"
                if (idx < names.lastIndex && EntityUtil.isCollectionType(type)) {
                    current = join(path, joinType)
                } else {
                    current = path
                }
                // An unresolved step leaves owner null, so later names are appended without
                // further joins.
                owner = elementClass(type)
            }
            return current
        }

        fun isCollection(property: String): Boolean {
            val names = resolve(root, property) ?: return false
            var owner: PsiClass? = root
            var type: PsiType? = null
            for (name in names) {
                type = owner?.let { EntityUtil.getPropertyType(EntityUtil.getProperty(it, name)) }
                owner = elementClass(type)
            }
            return EntityUtil.isCollectionType(type)
        }

        private fun join(path: String, type: JoinProperty.Type): String {
            // The same path with the same join type reuses the alias, so a path used twice adds
            // one join.
            joins.firstOrNull { it.first.propertyName == path && it.first.type == type }?.let { return it.second }
            // The number is the join count plus one, which keeps aliases distinct: u.addresses
            // then u.roles give addresses1 and roles2.
            val joinAlias = path.substringAfterLast('.') + (joins.size + 1)
            joins += JoinProperty(path, type) to joinAlias
            return joinAlias
        }

        /**
         * Like Spring Data: the whole name first, then split at camel-case humps from the right,
         * the head naming a property of [owner] and the rest resolved on its type.
         */
        private fun resolve(owner: PsiClass, property: String): List<String>? {
            // A dotted attribute path (as the palette names attributes) is taken as it is.
            if (property.contains('.')) return property.split('.')
            val whole = property.replaceFirstChar { it.lowercase() }
            if (EntityUtil.getProperty(owner, whole) != null) return listOf(whole)
            // Split points are tried right to left, so the longest head comes first:
            // AddressZipCode tries addressZip with Code, then address with ZipCode.
            val humps = property.indices.filter { it > 0 && property[it].isUpperCase() }.reversed()
            for (idx in humps) {
                val head = property.substring(0, idx).replaceFirstChar { it.lowercase() }
                val member = EntityUtil.getProperty(owner, head) ?: continue
                // A head whose type resolves to no class (the element class for collections) can't
                // carry the rest, so it is passed over.
                val headClass = elementClass(EntityUtil.getPropertyType(member)) ?: continue
                val rest = resolve(headClass, property.substring(idx)) ?: continue
                return listOf(head) + rest
            }
            // No split resolves; path turns this into an exception and isCollection into false.
            return null
        }

        private fun elementClass(type: PsiType?): PsiClass? {
            val classType = type as? PsiClassType ?: return null
            if (EntityUtil.isCollectionType(classType)) {
                return (classType.parameters.lastOrNull() as? PsiClassType)?.resolve()
            }
            return classType.resolve()
        }
    }

    companion object {
        private const val TRANSACTIONAL = "org.springframework.transaction.annotation.Transactional"
        /**
         * Anchored at the end, so only a trailing IgnoreCase or IgnoringCase is found.
         */
        private val IGNORE_CASE = Regex("Ignor(e|ing)Case$")

        fun getInstance(project: Project): RepositoryMethodConverter = project.service()
    }
}
