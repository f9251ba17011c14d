/*
 * Resolves table, column and sequence names taken from Liquibase changelog XML to the JPA or
 * Spring Data JDBC source elements that define them, and lists the sequence names and generators
 * the project's entities declare. Table lookups try entity classes through EntitySearch first,
 * then join and collection tables derived by LiquibaseGeneratorManager, and point at the JoinTable
 * or CollectionTable annotation on the attribute field when there is one. Column lookups reuse a
 * table's attribute list and compare names through PhysicalNamingStrategy. The sequence methods
 * sort each entity into one of two cases: the class-level sequence generator applies
 * (isSuitableGenerator), or the id attribute names its own generator. Nothing is cached, so every
 * call searches the project again.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.model.SequenceGenerator
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import kotlin.jvm.JvmStatic
import org.jetbrains.uast.UField
import org.jetbrains.uast.toUElement

/**
 * Obtained as a project service through getInstance. The entity search and DDL generator manager
 * are fetched once, when the service is constructed.
 */
abstract class LiquibaseReferenceManager(val project: Project) {
    private val entitySearch = EntitySearch.getInstance(project)
    private val ddlGeneratorManager = LiquibaseGeneratorManager.getInstance(project)

    /**
     * name holds either a sequence name or a generator name. isGenerator is set to true only by
     * getSequenceGeneratorsWithEntities.
     */
    data class SequenceInfo(val name: String, val entity: Entity?, val isGenerator: Boolean = false)

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LiquibaseReferenceManager {
            return project.getService(LiquibaseReferenceManager::class.java)
        }
    }

    /**
     * The column tag is tried first, and its parent only when that gives null. The result is null
     * when neither tag carries a matching table attribute.
     */
    fun findTableNameRelevanceColumnTag(columnTag: XmlTag, columnAttrName: String): String? {
        var tableName = findTableName(columnTag, columnAttrName)
        if (tableName == null && columnTag.parentTag != null) {
            tableName = findTableName(columnTag.parentTag!!, columnAttrName)
        }

        return tableName
    }

    /**
     * The four listed column attributes each pair with one table attribute and return its value or
     * null, with no fallback. For example, baseColumnNames reads baseTableName from the same tag.
     * Any other attribute name takes the first non-null value among
     * LiquibaseConstant.ALL_TABLE_ATTR_NAMES, in that list's order.
     */
    private fun findTableName(containingTag: XmlTag, columnAttrName: String): String? {
        when (columnAttrName) {
            "existingColumnName" -> return containingTag.getAttributeValue("existingTableName")
            "referencedColumnNames" -> return containingTag.getAttributeValue("referencedTableName")
            "newColumnName" -> return if ("addLookupTable" == containingTag.localName)
                containingTag.getAttributeValue("newTableName")
            else containingTag.getAttributeValue("tableName")
            "baseColumnNames" -> return containingTag.getAttributeValue("baseTableName")
        }

        return LiquibaseConstant.ALL_TABLE_ATTR_NAMES
                .mapNotNull { containingTag.getAttributeValue(it) }
                .firstOrNull()
    }

    /**
     * Keys are table names after the naming strategy is applied. Entity tables are added first,
     * then join tables, then collection tables. Plain assignment means a later join or collection
     * table overwrites an earlier entry with the same name.
     */
    fun getAllTables(): Map<String, PsiElement> {
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)

        val result = getEntityTables().toMutableMap()
        val entities = entitySearch.getEntities(GlobalSearchScope.allScope(project)).map { EntityPsi.getInstance(it) }

        val joinTables = ddlGeneratorManager.getJoinTables(entities, false)
        for ((key, joinTable) in joinTables) {
            // Join tables without a backing attribute, module, mapped name or element are skipped
            // rather than added with a null value.
            val joinAttribute = joinTable.attribute ?: continue
            val module = joinTable.entity.module ?: continue

            val joinTableFqn = JpaAttributeAnnotation.JoinTable.getFqn(project, module)
            val tableName = namingStrategy.toTableName(key) ?: continue
            val referenceToAnnotationOrAttr = getReferenceToAnnotationOrAttr(joinTableFqn, joinAttribute) ?: continue
            result[tableName] = referenceToAnnotationOrAttr
        }

        val collectionTables = ddlGeneratorManager.getCollectionTables(entities)
        for (collectionTable in collectionTables) {
            val collectionAttribute = collectionTable.attribute
            val module = collectionTable.entity.module ?: continue

            val collectionTableFqn = JpaAttributeAnnotation.CollectionTable.getFqn(project, module)
            val tableName = namingStrategy.toTableName(collectionTable.tableName) ?: continue
            val referenceToAnnotationOrAttr =
                getReferenceToAnnotationOrAttr(collectionTableFqn, collectionAttribute) ?: continue
            result[tableName] = referenceToAnnotationOrAttr
        }

        return result
    }

    /**
     * An entity class owning the table wins. Otherwise every entity in the project is searched for
     * a join table, then for a collection table.
     */
    fun findTableOwnerElementByTableName(tableName: String): PsiElement? {
        val entityClass = findEntityClassByTableName(tableName)

        if (entityClass != null) {
            return entityClass
        } else {
            val entities = entitySearch.getEntities(GlobalSearchScope.allScope(project)).map { EntityPsi.getInstance(it) }
            return findJoinOrCollectionTableElement(tableName, entities)
        }
    }

    /**
     * The !! asserts that the manager returns a list for every table name passed in. If it returns
     * null, a NullPointerException is thrown here.
     */
    fun getTableAttributes(tableName: String): List<EntityAttribute> {
        val entityClass = findEntityClassByTableName(tableName)
        return if (entityClass != null) {
            ddlGeneratorManager.getTableAttributes(entityClass, null)!!
        } else {
            ddlGeneratorManager.getJoinOrCollectionTableAttributes(tableName, false)!!
        }
    }

    fun findEntityClassByTableName(tableName: String): PsiClass? {
        return entitySearch.findByTableName(tableName, EntitySearch.SearchScope.ALL)
    }

    /**
     * Returns the member of the first attribute whose column matches under the naming strategy. If
     * that attribute's member cannot be resolved, the result is null and later attributes are not
     * checked.
     */
    fun findAttributeMember(tableName: String, columnName: String): PsiMember? {
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        return findWithTransform(getTableAttributes(tableName)) {
            namingStrategy.compareColumn(it.column, columnName) to getAttributeMember(it)
        }
    }

    // Returns the mapped value of the first item whose predicate reports a match
    private fun <T: Any, R> findWithTransform(items: Iterable<T>, mappingPredicate: (T) -> Pair<Boolean, R?>): R? {
        // The search stops at the first element reported as found, even when its mapped value is
        // null.
        for (element in items) {
            val (found, mapped) = mappingPredicate(element)
            if (found) {
                return mapped
            }
        }
        return null
    }
    /**
     * JPA entities are collected before Spring Data JDBC domain classes. The containsKey checks
     * keep the first owner of a name, so a JPA entity wins over a JDBC class mapped to the same
     * table. Blank or null names are skipped.
     */
    private fun getEntityTables(): Map<String, PsiElement> {
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        val result = mutableMapOf<String, PsiElement>()

        if (HProjectUtils.isJpaProject(project)) {
            entitySearch.walkEntityClasses(GlobalSearchScope.allScope(project)) {
                val tableName = EntityUtil.getTable(it, false)?.let { table -> namingStrategy.toTableName(table) }
                if (!tableName.isNullOrBlank() && !result.containsKey(tableName)) {
                    result[tableName] = it
                }
                true
            }
        }

        if (HProjectUtils.isSpringDataRelationalProject(project)) {
            DomainEntitySearch.getInstance(project)
                    .getDomainClasses(DomainEntityType.JDBC, GlobalSearchScope.allScope(project))
                    .forEach {
                        JdbcTablePsi.getInstance(it)?.table
                                ?.let(namingStrategy::toTableName)
                                ?.takeIf { name -> name.isNotBlank() && !result.containsKey(name) }
                                ?.let { name -> result[name] = it }
                    }
        }

        return result
    }

    /**
     * A join table is tried first. The collection-table search runs when no join match exists, or
     * when the match has no attribute.
     */
    private fun findJoinOrCollectionTableElement(tableName: String, entities: List<Entity>): PsiElement? {
        val joinAttribute = ddlGeneratorManager.findJoinTableAttribute(tableName, entities, false)
        val joinAttr = joinAttribute?.attribute

        if (joinAttribute != null && joinAttr != null) {
            val joinTableFqn = JpaAttributeAnnotation.JoinTable.getFqn(project, joinAttribute.entity.module)
            return getReferenceToAnnotationOrAttr(joinTableFqn, joinAttr)
        } else {
            val collectionAttribute = ddlGeneratorManager.findCollectionTableAttribute(tableName, entities)
            val collectionAttr = collectionAttribute?.attribute

            if (collectionAttribute != null && collectionAttr != null) {
                val collectionTableFqn = JpaAttributeAnnotation.CollectionTable.getFqn(project, collectionAttribute.entity.module)
                return getReferenceToAnnotationOrAttr(collectionTableFqn, collectionAttr)
            }
        }

        return null
    }

    // Prefers the annotation on the attribute's field, falling back to the attribute element itself
    private fun getReferenceToAnnotationOrAttr(annotationFqn: String, attribute: EntityAttribute): PsiElement? {
        // With no PSI element on the attribute, the result is null.
        val psiElement = attribute.psiElement
        return psiElement?.toUElement(UField::class.java)
                ?.findAnnotation(annotationFqn)
                ?.sourcePsi
                ?: psiElement
    }

    /**
     * A PSI-backed attribute already holds its member, while a model attribute resolves its member
     * through the project. Any other attribute kind gives null.
     */
    fun getAttributeMember(attr: EntityAttribute): PsiMember? {
        return when (attr) {
            is EntityAttributePsi -> attr.member
            is EntityAttributeModel -> attr.findMember(project)
            else -> null
        }
    }

    /**
     * Walks the owning classes of every table element from getAllTables. A match on the
     * class-level generator returns the class's SequenceGenerator annotation, or else its
     * GeneratedValue annotation. Otherwise the id field's annotations are checked. A match that
     * finds neither annotation returns null at once and ends the search.
     */
    fun findSequenceBySequenceName(sequenceName: String): PsiElement? {
        val allTables = getAllTables().values
        for (psiElement in allTables) {
            val entityClass = psiElement.getContainingClass() ?: continue
            val entity = EntityPsi.getInstance(entityClass)
            val seqGenerator = entity.sequenceGenerator

            val sequenceGeneratorFqn = JpaAttributeAnnotation.SequenceGenerator.getFqn(project, entity.module)
            val generatedFqn = JpaAttributeAnnotation.GeneratedValue.getFqn(project, entity.module)

            // A null generator gives null on both sides, and null never equals the non-null
            // sequenceName, so the id attribute is checked next.
            if (seqGenerator?.sequenceName == sequenceName || seqGenerator?.name == sequenceName) {
                return entityClass.getAnnotation(sequenceGeneratorFqn) ?: entityClass.getAnnotation(generatedFqn)
            }

            // Any table owner whose entity has no id attribute is skipped and the search moves on
            // to the next element.
            val idAttr = entity.idAttributeOrNull ?: continue
            if (EntityUtil.isIdAttrWithSequenceOrAutoStrategy(idAttr, project)) {
                // An id attribute that has no UField view is skipped.
                val toUElement = idAttr.psiElement.toUElement(UField::class.java) ?: continue

                // Either the sequence or table generator name, or the generator name, can match.
                // For example, a field with generator "g" and no sequence name matches the name
                // "g".
                if (idAttr.sequenceOrTableGeneratorName == sequenceName || idAttr.generatorName == sequenceName) {
                    return toUElement.findAnnotation(sequenceGeneratorFqn)?.sourcePsi
                            ?: toUElement.findAnnotation(generatedFqn)?.sourcePsi
                }

            }
        }

        return null
    }

    /**
     * Combines the generators' sequence names with one provider default name. Hibernate is checked
     * first, so a project detected as both adds only hibernate_sequence. Duplicates are kept in
     * the sorted result.
     */
    fun getSequenceNames(): List<String> {
        val result = getSequenceGenerators().map { it.sequenceName }.toMutableList()
        if(HProjectUtils.isHibernateProject(project)) {
            result.add("hibernate_sequence")
        }
        else if(HProjectUtils.isEclipseLinkProject(project)) {
            result.add("seq_gen")
        }

        return result.sorted()
    }

    /**
     * One entry can be produced per table element, with no deduplication. When the entity-level
     * generator is suitable, its sequenceName is preferred over its name, and nothing is added
     * when both are empty.
     */
    fun getSequenceNamesWithEntities(): List<SequenceInfo> {
        val result = mutableListOf<SequenceInfo>()
        val allTables = getAllTables().values

        for (element in allTables) {
            val entityClass = element.getContainingClass()
            if(entityClass != null) {
                 val entity = EntityPsi.getInstance(entityClass)

                val entitySeqGenerator = entity.sequenceGenerator
                if (isSuitableGenerator(entity) && entitySeqGenerator != null) {
                    val entitySeqName = entitySeqGenerator.sequenceName
                    val generatorName = entitySeqGenerator.name
                    if (entitySeqName.isNotEmpty()) {
                        result.add(SequenceInfo(entitySeqName, entity))
                    } else if (generatorName.isNotEmpty()) {
                        result.add(SequenceInfo(generatorName, entity))
                    }

                    // Once the entity-level generator applies, the id attribute is not consulted.
                    continue
                }

                val attr = entity.idAttributeOrNull ?: continue
                if (EntityUtil.isIdAttrWithSequenceOrAutoStrategy(attr, project)) {
                    val attrGenName = attr.generatorName
                    // A sequence or auto id with no generator name falls back to the provider
                    // default. When the provider is neither Hibernate nor EclipseLink, nothing is
                    // added.
                    if(attrGenName.isNullOrEmpty()) {
                        if(HProjectUtils.isHibernateProject(project)) {
                            result.add(SequenceInfo("hibernate_sequence", entity))
                        }
                        else if(HProjectUtils.isEclipseLinkProject(project)) {
                            result.add(SequenceInfo("seq_gen", entity))
                        }
                        continue
                    }
                    val attrSeqName = attr.sequenceOrTableGeneratorName
                    // The id's own sequence or table generator name is preferred over its
                    // generator name.
                    if (!attrSeqName.isNullOrEmpty()) {
                        result.add(SequenceInfo(attrSeqName, entity))
                    } else if (attrGenName.isNotEmpty()) {
                        result.add(SequenceInfo(attrGenName, entity))
                    }
                }
            }
        }

        return result
    }

    /**
     * Entities come from getProjectWrapEntities rather than from the table map. Any class-level
     * generator counts here, even one that isSuitableGenerator would reject. When that generator's
     * name is empty, nothing is added and the id attribute is still skipped.
     */
    fun getSequenceGeneratorsWithEntities(): List<SequenceInfo> {
        val result = mutableListOf<SequenceInfo>()
        val entities = entitySearch.getProjectWrapEntities()

        for (entity in entities) {
            val entitySeqGenerator = entity.sequenceGenerator
            if (entitySeqGenerator != null) {
                val entityGenName = entitySeqGenerator.name
                if (entityGenName.isNotEmpty()) {
                    result.add(SequenceInfo(entityGenName, entity, true))
                }
                continue
            }

            val attr = entity.idAttributeOrNull ?: continue
            if (EntityUtil.isIdAttrWithSequenceOrAutoStrategy(attr, project)) {
                val attrSeqName = attr.generatorName
                if (!attrSeqName.isNullOrEmpty()) {
                    result.add(SequenceInfo(attrSeqName, entity, true))
                }
            }
        }

        return result
    }

    /**
     * When the sequence name is empty, the generator name is used for both names. For example, a
     * class-level generator named "gen" with an empty sequenceName gives ("gen", "gen",
     * initialValue, allocationSize). The entity path adds an entry even when the generator name
     * itself is empty.
     */
    fun getSequenceGenerators(): List<SequenceGenerator> {
        val result = mutableListOf<SequenceGenerator>()
        val entities = entitySearch.getProjectWrapEntities()

        for (entity in entities) {
            val entitySeqGenerator = entity.sequenceGenerator
            if (isSuitableGenerator(entity) && entitySeqGenerator != null) {
                val generatorName = entitySeqGenerator.name
                val entitySeqName = entitySeqGenerator.sequenceName
                val initialValue = entitySeqGenerator.initialValue
                val allocationSize = entitySeqGenerator.allocationSize
                if (entitySeqName.isNotEmpty()) {
                    result.add(
                            SequenceGenerator(generatorName, entitySeqName, initialValue, allocationSize)
                    )
                } else {
                    result.add(
                            SequenceGenerator(generatorName, generatorName, initialValue, allocationSize)
                    )
                }

                continue
            }

            val attr = entity.idAttributeOrNull ?: continue
            if (EntityUtil.isIdAttrWithSequenceOrAutoStrategy(attr, project)) {
                // A null generator name skips the entity. An empty generator name together with an
                // empty sequence name adds nothing.
                val attrGenName = attr.generatorName ?: continue
                val attrSeqName = attr.sequenceOrTableGeneratorName
                val initialValue = attr.initialValue
                val allocationSize = attr.allocationSize
                if (!attrSeqName.isNullOrEmpty()) {
                    result.add(
                            SequenceGenerator(attrGenName, attrSeqName, initialValue, allocationSize)
                    )
                } else if (attrGenName.isNotEmpty()) {
                    result.add(
                            SequenceGenerator(attrGenName, attrGenName, initialValue, allocationSize)
                    )
                }
            }
        }

        return result
    }

    /**
     * Returns true only when three conditions hold. The id uses a sequence or auto strategy, the
     * id declares no sequence or table generator name of its own, and the entity's class-level
     * generator name equals the id's generator name. For example, id generator "g" with a
     * class-level generator named "g" gives true, while a null id generator name against a
     * class-level name "" gives false.
     */
    fun isSuitableGenerator(entity: Entity): Boolean {
        val attr = entity.idAttributeOrNull ?: return false
        if (!EntityUtil.isIdAttrWithSequenceOrAutoStrategy(attr, project))
            return false

        val attrGenName = attr.generatorName
        val attrSeqGen = attr.sequenceOrTableGeneratorName
        // An id that names its own sequence or table generator takes precedence over the
        // class-level generator.
        if (attrSeqGen.isNullOrEmpty().not()) return false

        val entitySeqGenerator = entity.sequenceGenerator
        if (entitySeqGenerator != null) {
            val entityGenName = entitySeqGenerator.name
            if (entityGenName == attrGenName)
                return true
        }

        return false
    }

}
