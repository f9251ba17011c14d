/*
 * Decides whether a JPA join-table annotation belongs on a many-to-many or one-to-one attribute,
 * and builds that annotation's model. isInsert passes the shared cardinality insert condition, a
 * non-null join table, a non-empty parameter map and a detected change against the entity's stored
 * attribute. generateModel feeds the same getParameters result into processParams. getParameters
 * adds the table name, the first join column and the first inverse join column only when each is
 * non-blank and, for an attribute already on the entity, differs from the implicit naming
 * strategy's default.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampintellij.model.ConstantAttributeValue
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationWithConstants
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.liquibase.IntellijDatabaseManager
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality.MANY_TO_MANY
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality.ONE_TO_ONE
import com.telsaria.ampjpb.model.EntityAttributeCacheProvider
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.util.annotation.JoinColumn
import com.telsaria.ampjpb.util.annotation.JoinTable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiField

class JpaJoinTableAnnotation(project: Project) : AnnotationWithConstants(project, JpaAttributeAnnotation.JoinTable) {
    /**
     * Read in getParameters: join column names get a constant link only when both
     * useConstantsForEntities and constantsOnColumnName are set.
     */
    val pluginProjectConfig: JpaPluginProjectConfig = JpaPluginProjectConfig.getInstance(project)

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        if (AbstractCardinalityAnnotation.insertCondition(attribute)) {
            // A join table set on any other cardinality, such as many-to-one, still yields false
            // here.
            if (attribute.cardinality !in listOf(MANY_TO_MANY, ONE_TO_ONE))
                return false

            // Do not create empty annotation
            if (attribute.joinTable == JoinTable.NULL_ANNOTATION)
                return false

            // Do not create empty annotation
            val params = getParameters(attribute, entity, entity.module)
            if (params.isEmpty())
                return false

            if (needsJoinTableUpdate(entity, attribute))
                return true
        }
        return false
    }

    override fun isModify(): Boolean {
        return false
    }

    /**
     * True for any EntityModel and for an attribute the entity lacks by name; otherwise true only
     * when owner flag, cardinality, join table or join columns differ from the entity's current
     * attribute.
     */
    private fun needsJoinTableUpdate(entity: Entity, attributeModel: EntityAttribute): Boolean {
        val entityAttribute = entity.getAttribute(attributeModel.name)
        return entity is EntityModel
                || entityAttribute == null
                || entityAttribute.isOwner != attributeModel.isOwner
                || entityAttribute.cardinality != attributeModel.cardinality
                || entityAttribute.joinTable != attributeModel.joinTable
                || entityAttribute.joinColumns != attributeModel.joinColumns
    }

    override fun generateModel(attr: EntityAttribute, entity: Entity?, project: Project): AnnotationModel {
        val module = entity?.module
        // With a null entity the module is null, so the FQN is resolved without a module.
        val builder = AnnotationModel.builder(descriptor.getFqn(project, module))
        processParams(getParameters(attr, entity, module), attr, builder, module)
        return builder.build()
    }

    /**
     * isNotEmptyMap records whether an earlier parameter was added, so later array parameters
     * start on a new line. For example, name plus join column puts joinColumns onNewLine, while a
     * join column alone keeps it inline.
     */
    private fun getParameters(attr: EntityAttribute, entity: Entity?, module: Module?): MutableMap<String, AnnotationParameter> {
        val joinTable = attr.joinTable
        val params = mutableMapOf<String, AnnotationParameter>()
        var isNotEmptyMap = false
        // The attribute counts as existing only on a name and type match, so isExistingAttribute
        // is true only with a non-null entity, which the later entity!! calls rely on.
        val attrModel = entity?.attributes?.firstOrNull { attr.name == it.name && attr.type == it.type }
        val isExistingAttribute = attrModel != null
        // Defaults from this strategy are compared against, so values equal to them are left
        // implicit.
        val nsv = IntellijDatabaseManager.getInstance(project).getImplicitNameStrategy()

        // NAME
        if (!joinTable.name.isNullOrBlank() &&
                !(isExistingAttribute && nsv.determineJoinTableName(entity!!, attr) == joinTable.name)) {
            params.put("name", StringParameter(joinTable.name))
            isNotEmptyMap = true
        }

        // JOIN COLUMNS
        var joinColumn = joinTable.firstJoinColumn
        val constants = pluginProjectConfig.state.useConstantsForEntities && pluginProjectConfig.state.constantsOnColumnName
        val name = joinColumn.name
        // Only the first join column is considered, and it is compared against the first column
        // the strategy derives.
        if (joinColumn != JoinColumn.NULL_ANNOTATION && !name.isNullOrBlank() &&
                !(isExistingAttribute && name == nsv.determineJoinColumnName(entity!!, attr)[0].name)) {
            // The constant link pairs the JoinColumn FQN and "name" with the column name; it is
            // attached through toCreate only when constants is true.
            val link = mutableListOf(ConstantAttributeValue(
                    getJpaFqn(project, module, JpaAttributeAnnotation.JoinColumn),
                    "name", null, name))
            val joinColumnModel = AnnotationModel.builder(
                            getJpaFqn(project, module, JpaAttributeAnnotation.JoinColumn))
                    .add("name", joinColumn.name)
            if (constants)
                joinColumnModel.toCreate(link)
            if (isNotEmptyMap)
                params.put("joinColumns", ArrayParameter.single(joinColumnModel.build()).onNewLine())
            else {
                params.put("joinColumns", ArrayParameter.single(joinColumnModel.build()))
                isNotEmptyMap = true
            }
        }

        // INVERSE JOIN COLUMN
        joinColumn = joinTable.firstInverseJoinColumn
        // A null name is skipped here and a blank one at the next check; isNotEmptyMap is not
        // updated since no parameter follows.
        if (joinColumn != JoinColumn.NULL_ANNOTATION && joinColumn.name != null) {
            var link = mutableListOf(ConstantAttributeValue(
                    getJpaFqn(project, module, JpaAttributeAnnotation.JoinColumn),
                    "name", null, joinColumn.name))
            if (joinColumn.name!!.isNotBlank() &&
                    !(isExistingAttribute && joinColumn.name == nsv.determineInverseJoinColumn(entity, attr)[0].name)) {
                val joinColumnModel = AnnotationModel.builder(
                                getJpaFqn(project, module, JpaAttributeAnnotation.JoinColumn))
                        .add("name", joinColumn.name)
                if (constants)
                    joinColumnModel.toCreate(link)
                if (isNotEmptyMap)
                    params.put("inverseJoinColumns", ArrayParameter.single(joinColumnModel.build()).onNewLine())
                else
                    params.put("inverseJoinColumns", ArrayParameter.single(joinColumnModel.build()))
            }
        }
        return params
    }

    /**
     * Maps "name" to two readers: one from the model attribute's join table and one from a PSI
     * field through the cache provider, giving "" when the field has no name.
     */
    override fun getConstantAttributes(): Map<String, Pair<(EntityAttribute) -> String?, (PsiField) -> String?>> {
        val cacheProvider = EntityAttributeCacheProvider.getInstance(project)
        return linkedMapOf<String, Pair<(EntityAttribute) -> String?,
                (PsiField) -> String?>>().apply {
            put("name", Pair(
                    { it.joinTable.name },
                    { cacheProvider.getJoinTable(it).name ?: "" }
            ))
        }
    }
}
