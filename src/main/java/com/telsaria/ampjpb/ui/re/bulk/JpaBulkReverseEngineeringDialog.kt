/*
 * Builds new JPA entity models from the database relations chosen in a bulk reverse-engineering
 * dialog. The constructor sets the title before calling init(). loadSettings and saveSettings sync
 * the constraints checkbox with the project config, alongside the parent's own settings.
 * createModels reads the selected connection, the constraints checkbox and the schema option, then
 * builds one EntityModel per new relation node. Each node's attribute build also receives the
 * attributes made for all earlier nodes.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.telsaria.ampjpb.re.mapping.ReMappingSettings
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.ui.components.JBCheckBox
import liquibase.structure.core.View

class JpaBulkReverseEngineeringDialog(
    project: Project, directory: PsiDirectory, dataStore: AbstractRdbmsStore?,
    toSelectTableNames: Array<String>
) : AbstractBulkReverseEngineeringDialog(project, directory, dataStore, toSelectTableNames) {

    /**
     * Assigned only in addMigrateConstraintsField, so it must not be read before the form panel is
     * built. Its state decides whether indexes and constraints are migrated into the models.
     */
    private lateinit var migrateConstraintsField: JBCheckBox

    init {
        title = EntityResourceBundle.message("entities.from.db")
        init()
    }

    override fun StudioMigPanel.initFormPanel() {
        addConnectionField()
        addSourceRootField()
        addMigrateConstraintsField()
        addUseTableSchemaField()
        addPackageField()
        addOtherSettingField()
        addLanguageField()
    }

    override fun loadSettings() {
        super.loadSettings()
        migrateConstraintsField.isSelected = projectConfig.isMigrateIndexesAndConstraints
    }

    override fun saveSettings() {
        super.saveSettings()
        projectConfig.isMigrateIndexesAndConstraints = migrateConstraintsField.isSelected
    }

    fun createModels(): List<EntityModel> {
        // Fails at once when no connection is selected, because both the generator and the
        // identifier quoting depend on the database type.
        val dbType = selectedDbProperties?.type ?: throw IllegalStateException("DB connection is null")

        val project = directory.project
        val reGenerator = ReverseEngineeringGenerator(project, dbType)
        val newRelationNodes = calculateNewRelationNodes()

        val module = entityDirectory.module()

        // Collects the attributes of every entity built so far. It is passed to each later
        // attribute build, so one node can see what earlier nodes produced.
        val createdAttributes = mutableListOf<EntityAttribute>()

        return newRelationNodes.map { relationNode ->
            val entityModel = EntityCreator.createEntityModel(
                project,
                createEntityInfo(relationNode.className, relationNode.parentEntity)
            )
            entityModel.module = module

            val relation = relationNode.relation
            // A name the generator says needs quoting is wrapped on both sides with the configured
            // quote string, so the quote ` and the name x give `x`.
            val tableName = relation.name!!.let { tableName ->
                if (reGenerator.identifierNeedsQuotes(dbType, tableName)) {
                    val mappingSettings = ReMappingSettings.getInstance(project, dbType)
                    val wrapQuote = mappingSettings.getWrapQuote(true)
                    "$wrapQuote$tableName$wrapQuote"
                } else {
                    tableName
                }
            }

            entityModel.table = tableName

            // Views become immutable entities and are also flagged as views.
            val isDbView = relation is View
            entityModel.isImmutable = isDbView
            entityModel.isDbView = isDbView

            reGenerator.initEntityConstraints(entityModel, relation, migrateConstraintsField.isSelected)

            val projectState = JpaPluginProjectConfig.getState(project)

            val relationSchema = relation.schema
            // The checkbox wins and copies the relation's schema name. Otherwise, with an Ultimate
            // subscription and the integration setting on, a default schema is left null and any
            // other schema name is copied. Otherwise only a CustomDataStore sets its custom schema
            // name, and other stores leave the schema untouched.
            when {
                useTableSchemaField.isSelected -> entityModel.schema = relationSchema?.name
                HProjectUtils.hasUltimateSubscription() && projectState.reUseIdeaUltimateIntegration -> entityModel.schema =
                    if (relationSchema?.isDefault == true) null else relationSchema?.name
                else -> (selectedDataSource as? CustomDataStore)?.let { entityModel.schema = it.customSchemaName }
            }

            entityModel.comment = relation.remarks

            val entityAttributes = createEntityAttributeModels(
                relationNode, reGenerator, entityModel, createdAttributes
            )
            // Recorded before the next node is processed, so that node's attribute build sees
            // these attributes.
            createdAttributes.addAll(entityAttributes)
            entityModel.attributes.addAll(entityAttributes)

            entityModel
        }
    }

    private fun StudioMigPanel.addMigrateConstraintsField() {
        migrateConstraintsField = JBCheckBox(EntityResourceBundle.message("migrate.indexes.and.constraints"))
        add(migrateConstraintsField)
    }

    override fun isSuitableModule(module: Module): Boolean {
        return HProjectUtils.isJpaProject(project, module)
    }
}
