/*
 * Resolves the Hibernate Envers settings for a project and finds its revision entity, caching both
 * per project. Settings come from the plugin's stored state or, when that state's
 * useSpringProperties flag is set, from the spring.jpa.properties Envers keys read across all
 * Spring property sources. String values that are not set fall back to EnversProperties defaults.
 * Audit entities are built from PSI-backed entities, and the revision entity is added after them.
 * Both cached values are rebuilt after any change to the PSI modification count.
 */
package com.telsaria.ampjpb.service

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateEnversAnnotation
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampjpb.config.HibernateEnversManager
import com.telsaria.ampjpb.config.HibernateEnversState
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.audit.AuditEntity
import com.telsaria.ampjpb.model.audit.DefaultRevisionEntity
import com.telsaria.ampjpb.model.audit.EnversProperties
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

@Service(Service.Level.PROJECT)
class EnversService(
    private val project: Project
) {

    companion object {
        fun getInstance(project: Project) = project.service<EnversService>()

        /**
         * Each key caches one value on the Project user data.
         */
        private val ACTUAL_ENVERS_PROPERTIES_KEY = Key.create<CachedValue<EnversProperties>>("getActualEnversProperties")
        private val REVISION_ENTITY_KEY = Key.create<CachedValue<Entity>>("revisionEntity")
        /**
         * A Hibernate setting name is added to this prefix, so audit_table_prefix becomes
         * spring.jpa.properties.org.hibernate.envers.audit_table_prefix.
         */
        private const val SPRING_PROPERTY_PREFIX = "spring.jpa.properties.org.hibernate.envers."
    }

    /**
     * Rebuilt on every read, with no caching. Sources are visited in the order
     * loadAllPropertySources returns them, so when several define a key, the last one that returns
     * a value wins. Keys that no source defines keep the initial values of HibernateEnversState.
     */
    val springEnversProperties: HibernateEnversState
        get() {
            val springPr = HibernateEnversState()

            SpringPropertiesConfiguration.getInstance(project).loadAllPropertySources().forEach {
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}audit_table_prefix")?.let { springPr.auditTablePrefix = it }
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}audit_table_suffix")?.let { springPr.auditTableSuffix = it }
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}revision_field_name")?.let { springPr.revisionFieldName = it }
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}revision_type_field_name")?.let { springPr.revisionTypeFieldName = it }
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}default_schema")?.let { springPr.defaultSchema = it }
                // The Hibernate key is negated, so the flag is inverted: the value "false" sets
                // isAuditVersion to true, and any other value, such as "FALSE", sets it to false.
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}do_not_audit_optimistic_locking_field")
                    ?.let { springPr.isAuditVersion = it == "false" }
                // Only the exact, case-sensitive string "true" turns a flag on, so "True" or "1"
                // leaves it false.
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}track_entities_changed_in_revision")
                    ?.let { springPr.trackEntitiesChanged = it == "true" }
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}global_with_modified_flag")
                    ?.let { springPr.globalWithModifiedFlag = it == "true" }
                it.getPropertyValue("${SPRING_PROPERTY_PREFIX}modified_flag_suffix")?.let { springPr.modifiedFlagSuffix = it }
            }
            return springPr
        }

    val actualEnversProperties: EnversProperties
        get() {
            // The final false is the trackValue argument of getCachedValue. The only dependency
            // registered is the PSI modification count.
            return CachedValuesManager.getManager(project)
                .getCachedValue(
                    project,
                    ACTUAL_ENVERS_PROPERTIES_KEY,
                    {
                        val defaultProperties = EnversProperties()
                        val settings = HibernateEnversManager.getInstance(project).state

                        // Only one source is read. With useSpringProperties set, stored string
                        // values are ignored even where a Spring key is missing, and those fields
                        // take the defaults.
                        val projectProperties = if (settings.useSpringProperties) springEnversProperties else settings

                        // Fallback happens field by field: a missing prefix with a configured
                        // suffix gives the default prefix and the configured suffix.
                        val auditTablePrefix = projectProperties.auditTablePrefix ?: defaultProperties.auditTablePrefix
                        val auditTableSuffix = projectProperties.auditTableSuffix ?: defaultProperties.auditTableSuffix
                        val revisionFieldName = projectProperties.revisionFieldName ?: defaultProperties.revisionFieldName
                        val revisionTypeFieldName =
                            projectProperties.revisionTypeFieldName ?: defaultProperties.revisionTypeFieldName
                        val defaultSchema = projectProperties.defaultSchema ?: defaultProperties.defaultSchema
                        val auditVersion = projectProperties.isAuditVersion
                        val trackEntitiesChanged = projectProperties.trackEntitiesChanged
                        val globalWithModifiedFlag = projectProperties.globalWithModifiedFlag
                        val modifiedFlagSuffix =
                            projectProperties.modifiedFlagSuffix ?: defaultProperties.modifiedFlagSuffix

                        val result = EnversProperties(
                            auditTablePrefix,
                            auditTableSuffix,
                            revisionFieldName,
                            revisionTypeFieldName,
                            defaultSchema = defaultSchema,
                            isAuditVersion = auditVersion,
                            trackEntitiesChanged = trackEntitiesChanged,
                            globalWithModifiedFlag = globalWithModifiedFlag,
                            modifiedFlagSuffix = modifiedFlagSuffix
                        )
                        CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT)
                    }, false
                )
        }

    /**
     * @return list of [AuditEntity] for the given entities, followed by the revision entity if any were found
     */
    fun getAuditEntities(entities: List<Entity>): List<Entity> {
        val result = mutableListOf<Entity>()
        // Entities that are not EntityPsi, or for which AuditEntity.getInstance returns null, are
        // skipped.
        entities.forEach {
            if (it !is EntityPsi) return@forEach

            result.add(AuditEntity.getInstance(it) ?: return@forEach)
        }

        // The revision entity is added once, at the end, and only when at least one audit entity
        // was produced, so an empty or unmatched input gives an empty list.
        if (result.isNotEmpty())
            result.add(getRevisionEntity())

        return result
    }

    fun getRevisionEntity(): Entity {
        return CachedValuesManager.getManager(project)
            .getCachedValue(
                project,
                REVISION_ENTITY_KEY,
                {
                    val projectEntities = EntitySearch.getInstance(project).projectEntities

                    // When several project entities carry the RevisionEntity annotation, the first
                    // in projectEntities order is used.
                    val pc = projectEntities.firstOrNull {
                        StudioAnnotationUtil.hasJpbAnnotation(it, HibernateEnversAnnotation.RevisionEntity)
                    }

                    // DefaultRevisionEntity is used when no class is annotated and also when
                    // EntityPsi.getInstance returns null for the annotated class.
                    val entity: Entity = pc?.let { EntityPsi.getInstance(it) } ?: DefaultRevisionEntity(project)

                    CachedValueProvider.Result.create(entity, PsiModificationTracker.MODIFICATION_COUNT)
                }, false
            )
    }
}
