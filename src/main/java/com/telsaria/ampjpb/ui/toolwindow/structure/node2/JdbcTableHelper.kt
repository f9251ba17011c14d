/*
 * Answers the aggregate questions of the structure tree for Spring Data JDBC tables. Everything
 * builds on two cached lists: the project's table classes, and each class's owning associations.
 * getReferencedNonAggregateReferences scans every table's list for a class, and isAggregateRoot,
 * getAllTreeNonAggregateReferences and getAggregateRoots all build on that. Each cached value
 * depends on the PSI modification count, so any PSI change recomputes all of them on the next
 * read.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.util.CacheBuilder
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

/**
 * Aggregates of Spring Data JDBC. A table owns the tables its non-aggregate associations point to
 * (a nested entity or a collection of them); an AggregateReference only refers to another aggregate.
 * A table that no other table owns is the root of an aggregate. The answers are cached on the class
 * (or project) until the PSI changes.
 */
object JdbcTableHelper {

    /**
     * Keys of the CachedValues kept in the user data of the project (PROJECT_TABLES) or of a
     * table's class (all the others). Each value is stored as an erased Any, and the getters cast
     * it back.
     */
    private val PROJECT_TABLES = Key.create<CachedValue<Any>>("JdbcTableHelper.projectTables")
    private val REFERENCED_BY_OWNERS = Key.create<CachedValue<Any>>("JdbcTableHelper.referencedNonAggregate")
    private val REFERENCED_BY_AGG_REF = Key.create<CachedValue<Any>>("JdbcTableHelper.referencedByAggRef")
    private val NON_AGGREGATE_ASSOCIATIONS = Key.create<CachedValue<Any>>("JdbcTableHelper.nonAggregateAssociations")
    private val AGGREGATE_ROOT = Key.create<CachedValue<Any>>("JdbcTableHelper.aggregateRoot")

    /** The JDBC tables (Spring Data Relational entities) of the project's sources. */
    fun getProjectJdbcTableClasses(project: Project): List<PsiClass> {
        // The search runs in project scope only, so library classes are never counted as tables
        // here.
        val provider = GetProjectJdbcTableClassesBuildCacheProvider<Any> { builder ->
            builder.addCacheDependency(PsiModificationTracker.MODIFICATION_COUNT)
            DomainEntitySearch.getInstance(project)
                .getDomainClasses(DomainEntityType.JDBC, GlobalSearchScope.projectScope(project))
                .toList()
        }
        @Suppress("UNCHECKED_CAST")
        return CachedValuesManager.getManager(project)
            .getCachedValue(project, PROJECT_TABLES, CachedValueProviderFunction(provider), false) as List<PsiClass>
    }

    /** A table is the root of its aggregate when no other table owns it. */
    fun isAggregateRoot(project: Project, table: JdbcTablePsi): Boolean {
        val scope = IsAggregateRootBuildCacheScope(table.psiClass) { builder, element ->
            builder.addCacheDependency(PsiModificationTracker.MODIFICATION_COUNT)
            val psiClass = element as PsiClass
            // A class that cannot be read as a JDBC table is never a root, even when nothing owns
            // it.
            IsAggregateRootAsJdbcTable(PojoBeanUtils.Companion).invoke(psiClass) != null &&
                    getReferencedNonAggregateReferences(project, psiClass).isEmpty()
        }
        return cached(table.psiClass, AGGREGATE_ROOT, IsAggregateRootBuildCacheProvider(scope)) as Boolean
    }

    /** The associations of [entity] that own another table (not AggregateReferences). */
    fun getAllNonAggregateAssociations(entity: EntityPsi): List<JdbcAttributePsi> {
        val scope = GetAllNonAggregateAssociationsBuildCacheScope(entity.psiClass) { builder, _ ->
            builder.addCacheDependency(PsiModificationTracker.MODIFICATION_COUNT)
            // Only JDBC attributes are kept, and of those only ASSOCIATION mappings that are not
            // AggregateReferences. Every attribute with another mapping type, and every
            // AggregateReference, is left out.
            entity.allAttributes
                .filter(GetAllNonAggregateAssociationsIsJdbcAttribute)
                .map { it as JdbcAttributePsi }
                .filter { isNonAggregateAssociation(it) }
        }
        @Suppress("UNCHECKED_CAST")
        return cached(entity.psiClass, NON_AGGREGATE_ASSOCIATIONS, GetAllNonAggregateAssociationsBuildCacheProvider(scope)) as List<JdbcAttributePsi>
    }

    /** The attributes of other tables that own [psiClass] (non-aggregate associations to it). */
    fun getReferencedNonAggregateReferences(project: Project, psiClass: PsiClass): List<JdbcAttributePsi> {
        // An owner is any owning association, on any project table, whose type's qualified name
        // equals this class's name. For example, an Order holding an Address association is listed
        // for Address.
        val scope = GetReferencedNonAggregateReferencesBuildCacheScope(psiClass) { builder, element ->
            builder.addCacheDependency(PsiModificationTracker.MODIFICATION_COUNT)
            val fqn = (element as PsiClass).qualifiedName
            // A class without a qualified name can match no attribute type, so it has no owners.
            if (fqn == null) emptyList()
            else getReferencedTables(project).flatMap { table ->
                getAllNonAggregateAssociations(table).filter { it.type.fqn == fqn }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return cached(psiClass, REFERENCED_BY_OWNERS, GetReferencedNonAggregateReferencesBuildCacheProvider(scope)) as List<JdbcAttributePsi>
    }

    /** The AggregateReference attributes of the project's tables that point to [psiClass]. */
    fun getReferencedByAggRef(project: Project, psiClass: PsiClass): List<JdbcAttributePsi> {
        val scope = GetReferencedByAggRefBuildCacheScope(psiClass) { builder, element ->
            builder.addCacheDependency(PsiModificationTracker.MODIFICATION_COUNT)
            val fqn = (element as PsiClass).qualifiedName
            // Unlike the owner search, only AggregateReference attributes match here; owning
            // associations to the same class are ignored.
            if (fqn == null) emptyList()
            else getReferencedTables(project).flatMap { table ->
                table.allAttributes
                    .filter(GetReferencedTablesIsJdbcAttribute)
                    .map { it as JdbcAttributePsi }
                    .filter { it.isAggregateReference && it.type.fqn == fqn }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return cached(psiClass, REFERENCED_BY_AGG_REF, GetReferencedByAggRefBuildCacheProvider(scope)) as List<JdbcAttributePsi>
    }

    /** Every owning association in the aggregate below [table], at any depth (each table once). */
    fun getAllTreeNonAggregateReferences(project: Project, table: JdbcTablePsi): List<JdbcAttributePsi> {
        // Trace: Order owns lines (OrderLine) and OrderLine owns note (Note), giving [Order.lines,
        // OrderLine.note]. Attributes whose type is not a JdbcTablePsi are listed but not
        // followed.
        val result = mutableListOf<JdbcAttributePsi>()
        val visited = mutableSetOf<String>()
        fun collect(owner: EntityPsi) {
            // visited is keyed by qualified name, so an owner reached twice, or through a cycle,
            // is expanded only once. A table without a qualified name is skipped.
            if (!visited.add(owner.fqn ?: return)) return
            getAllNonAggregateAssociations(owner).forEach { attribute ->
                result += attribute
                (attribute.type as? JdbcTablePsi)?.let { collect(it) }
            }
        }
        collect(table)
        return result
    }

    /**
     * An attribute of a table other than [ownerFqn] that already refers to the type [typeFqn] (owns
     * it or holds an AggregateReference to it), or null.
     */
    @JvmOverloads
    fun findReferencedAttribute(project: Project, typeFqn: String, ownerFqn: String = ""): JdbcAttributePsi? {
        // Tables are tried in the order of the cached list, and the first match wins. A class that
        // cannot be read as a JDBC table is dropped.
        return getProjectJdbcTableClasses(project)
            .mapNotNull(FindReferencedAttributeAsJdbcTable(PojoBeanUtils.Companion))
            .filter { it.fqn != ownerFqn }
            .firstNotNullOfOrNull { table ->
                table.allAttributes
                    .filter(FindReferencedAttributeIsJdbcAttribute)
                    .map { it as JdbcAttributePsi }
                    .firstOrNull { it.type.fqn == typeFqn && (it.isAggregateReference || isNonAggregateAssociation(it)) }
            }
    }

    /** The roots of the aggregates [psiClass] belongs to ([psiClass] itself when nothing owns it). */
    fun getAggregateRoots(project: Project, psiClass: PsiClass): List<PsiClass> {
        // The map keeps insertion order and is keyed by qualified name, so a root reached along
        // two paths appears once, in order of first discovery.
        val roots = LinkedHashMap<String?, PsiClass>()
        val visited = mutableSetOf<PsiClass>()
        fun walkUp(current: PsiClass) {
            // The walk stops at a class it has already seen. In a cycle where every class has an
            // owner, no root is added, so the result can be empty.
            if (!visited.add(current)) return
            // A class with owners is not a root, and the walk continues from each owning
            // attribute's psiClass. Example: OrderLine owned by both Order and Invoice, neither of
            // which is owned, gives [Order, Invoice].
            val owners = getReferencedNonAggregateReferences(project, current)
            if (owners.isEmpty()) roots.putIfAbsent(current.qualifiedName, current)
            else owners.forEach { walkUp(it.psiClass) }
        }
        walkUp(psiClass)
        return roots.values.toList()
    }

    /** True when the two classes belong to a common aggregate. */
    fun aggregateRootsIntersect(project: Project, first: PsiClass, second: PsiClass): Boolean {
        // Roots are compared by qualified name, and each class is walked only once.
        val firstRoots = getAggregateRoots(project, first).mapTo(mutableSetOf()) { it.qualifiedName }
        return getAggregateRoots(project, second).any { it.qualifiedName in firstRoots }
    }

    private fun getReferencedTables(project: Project): List<JdbcTablePsi> =
        getProjectJdbcTableClasses(project).mapNotNull(GetReferencedTablesAsJdbcTable(PojoBeanUtils.Companion))

    /**
     * This is the ownership test used by every search here.
     */
    private fun isNonAggregateAssociation(attribute: JdbcAttributePsi): Boolean =
        !attribute.isAggregateReference && attribute.mappingType == EntityAttribute.MappingType.ASSOCIATION

    /**
     * Per-element cache: the value lives in the element's user data under key and is rebuilt once
     * its provider's dependencies change.
     */
    private fun cached(element: PsiElement, key: Key<CachedValue<Any>>, provider: () -> com.intellij.psi.util.CachedValueProvider.Result<Any>): Any =
        CachedValuesManager.getCachedValue(element, key, CachedValueProviderFunction(provider))
}
