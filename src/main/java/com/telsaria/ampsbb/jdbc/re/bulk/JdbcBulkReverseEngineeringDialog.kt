/*
 * Builds JDBC table models from database tables picked in a bulk reverse-engineering dialog. The
 * form uses the inherited field helpers plus a checkbox for record or data classes, and that
 * checkbox's label changes with the language radio buttons. loadSettings and saveSettings store
 * the checkbox in projectConfig. For each new relation node, createModels fills a JdbcTableModel
 * with class, package, optional schema and a table name quoted when needed. Its attributes come
 * from the overridden createEntityAttributeModels, which wraps every column in a
 * JdbcAttributeModel and marks aggregate references or associations.
 */
package com.telsaria.ampsbb.jdbc.re.bulk

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.AssociationModel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.JdbcTableModel
import com.telsaria.ampjpb.model.NewAttributeType
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.telsaria.ampjpb.re.mapping.ReMappingSettings
import com.telsaria.ampjpb.ui.re.AttrMappingType
import com.telsaria.ampjpb.ui.re.DbColumnNodesStore
import com.telsaria.ampjpb.ui.re.DbColumnTreeNode
import com.telsaria.ampjpb.ui.re.bulk.AbstractBulkReverseEngineeringDialog
import com.telsaria.ampjpb.ui.re.bulk.BulkReInMemoryEntitySearch
import com.telsaria.ampjpb.ui.re.bulk.RelationNode
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.annotation.JoinTable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.ui.components.JBCheckBox
import java.awt.event.ItemEvent

class JdbcBulkReverseEngineeringDialog(
    project: Project,
    directory: PsiDirectory,
    dataStore: AbstractRdbmsStore?,
    toSelectTableNames: Array<String>
) : AbstractBulkReverseEngineeringDialog(project, directory, dataStore, toSelectTableNames) {

    /**
     * Assigned only in addUseRecordField, which runs from initFormPanel; loadSettings,
     * saveSettings, createModels and updateUseRecordFieldText read it, so calling them before the
     * form is built throws UninitializedPropertyAccessException.
     */
    private lateinit var useRecordField: JBCheckBox

    init {
        // The title is set before the inherited init() is called from this initializer block.
        setTitle(EntityResourceBundle.message("jdbc.table.from.db"))
        init()
    }

    override fun createMasterDetailsRelationPanel(pkgName: String?): JdbcMasterDetailsRelationPanel {
        return JdbcMasterDetailsRelationPanel(this, pkgName)
    }

    override fun StudioMigPanel.initFormPanel() {
        // The call order here is the order the fields appear in the panel, so the record checkbox
        // sits between the schema option and the package field.
        addConnectionField()
        addSourceRootField()
        addUseTableSchemaField()
        addUseRecordField()
        addPackageField()
        addOtherSettingField()
        addLanguageField()
    }

    override fun loadSettings() {
        super.loadSettings()

        // Restores the checkbox from the project-level useRecord flag, after the base settings
        // load.
        useRecordField.isSelected = projectConfig.useRecord
    }

    override fun saveSettings() {
        super.saveSettings()

        // Writes the checkbox state back to the same projectConfig flag that loadSettings reads.
        projectConfig.useRecord = useRecordField.isSelected
    }

    override fun createColumnNodesStore(relationNode: RelationNode): DbColumnNodesStore {
        val dbType = dbType()
        val dbColumnNodes = columnsTreeHelper.createDbColumnNodes(
            relationNode.relation,
            relationNode.entity,
            dbType,
            selectTablePanel.dbSnapshotModel.relations,
            BulkReInMemoryEntitySearch(masterDetailsPanel.relationTree),
            DomainEntityType.JDBC

        )
        // columns that are not mapped yet start unselected
        for (columnNode in dbColumnNodes.newColumnNodes) {
            columnNode.isChecked = false
        }
        return dbColumnNodes
    }


    fun createModels(): List<JdbcTableModel> {
        val newRelationNodes = calculateNewRelationNodes()
        val selectedDbProperties = selectedDbProperties
        // A missing connection stops model creation, because the database type drives both the
        // generator and identifier quoting.
        val dbType = selectedDbProperties?.type ?: throw IllegalStateException("DB connection is null")

        val project = directory.project
        val reGenerator = ReverseEngineeringGenerator(project, dbType)
        // Shared across the whole map, so each table's attribute creation sees the JDBC attributes
        // already built for earlier tables in node order.
        val createdAttributes = mutableListOf<EntityAttribute>()

        return newRelationNodes.map { relationNode ->
            val entityModel = EntityCreator.createEntityModel(
                project,
                createEntityInfo(relationNode.className, relationNode.parentEntity)
            )
            val tableModel = JdbcTableModel()
            tableModel.setClassName(relationNode.className)
            // Every table in one run gets the same package, taken from the form field.
            tableModel.setPackageName(getPackageFromField())
            tableModel.isRecord = useRecordField.isSelected
            val relation = relationNode.relation
            if (useTableSchemaField.isSelected) {
                // The schema is recorded only when the option is ticked; otherwise the model's
                // schema is left unset.
                tableModel.schema = relation.schema?.name
            }
            val tableName = relation.name!!
            tableModel.table =
                if (reGenerator.identifierNeedsQuotes(dbType, tableName)) {
                    // Quoting uses the mapping settings' wrap quote on both sides; for example,
                    // with a double-quote wrap quote, a table named Order becomes "Order".
                    val mappingSettings = ReMappingSettings.getInstance(project, dbType)
                    val autoQuote = mappingSettings.getWrapQuote(true)
                    autoQuote + tableName + autoQuote
                } else tableName
            createEntityAttributeModels(
                relationNode,
                reGenerator,
                entityModel,
                createdAttributes,
                DomainEntityType.JDBC
            )
                .filterIsInstance<JdbcAttributeModel>()
                .apply {
                    // Only the models that survived the JdbcAttributeModel filter are recorded,
                    // both in the shared list and in this table.
                    createdAttributes += this
                    tableModel.attributes += this
                }

            // Copies the entity model's id attribute as an ID-typed JDBC attribute with the same
            // type, name and column; stays null if the entity has none.
            tableModel.idAttribute = entityModel.getIdAttributeOrNull()?.let {
                JdbcAttributeModel(
                    NewAttributeType.ID,
                    it.type,
                    it.name,
                    column = it.column
                )
            }
            tableModel
        }
    }

    override fun createEntityAttributeModels(
        relationNode: RelationNode,
        reGenerator: ReverseEngineeringGenerator,
        entity: Entity,
        createdAttributes: List<EntityAttribute>,
        entityType: DomainEntityType,
        attributeCustomizer: (DbColumnTreeNode) -> EntityAttributeModel
    ): List<EntityAttributeModel> {
        // The lambda turns each column node into a JdbcAttributeModel, changing only its attribute
        // type or its association.
        return super.createEntityAttributeModels(relationNode, reGenerator, entity, createdAttributes, DomainEntityType.JDBC) { dbColumn ->
            val attribute = dbColumn.attribute
            JdbcAttributeModel(attribute).also { attributeModel ->
                val mappingType: AttrMappingType? = dbColumn.attrMappingType
                if (mappingType == AttrMappingType.AggregateReference) {
                    // An aggregate reference only changes the attribute type and gets no
                    // association model.
                    attributeModel.attributeType = NewAttributeType.AGGREGATE_REFERENCE
                } else if (mappingType == AttrMappingType.Single || mappingType?.isCollection == true) {
                    val entityModel = attribute.type as? Entity
                    val joinColumns =
                        attribute.additionalProperties["joinColumns"] as? ReverseEngineeringGenerator.JoinColumnsHolder
                    // The key name comes from the first join column of a joinColumns holder, or
                    // else from the first join column of a joinTable.
                    val idAttribute = joinColumns?.joinColumns?.firstOrNull()?.name
                        ?: (attribute.additionalProperties["joinTable"] as? JoinTable)?.joinColumns?.firstOrNull()?.name
                    // Both the target entity and a join column name are needed; if either is
                    // missing, the attribute keeps no association.
                    if (entityModel != null && idAttribute != null) {
                        val collectionDatatype =
                            if (mappingType.isCollection) attribute.collectionType else null
                        attributeModel.associationModel =
                            AssociationModel(collectionDatatype, idAttribute)
                    }
                }
            }
        }
    }

    private fun StudioMigPanel.addUseRecordField() {
        useRecordField = JBCheckBox()
        this.add(useRecordField)

        updateUseRecordFieldText()

        // Re-labels the checkbox each time the language selection changes, so the text matches the
        // chosen language.
        languageRadioButtonPanel.addSelectionChangedListener(object : RadioButtonPanel.SelectionChangedListener {
            override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) = updateUseRecordFieldText()
        })
    }

    private fun updateUseRecordFieldText() {
        // Java gets the record label, and every other language gets the Kotlin data class label.
        if (languageRadioButtonPanel.sourceLanguage() == SourceLanguage.JAVA) {
            useRecordField.setText(EntityResourceBundle.message("java.record.field"))
        } else {
            useRecordField.setText(EntityResourceBundle.message("kotlin.data.field"))
        }
    }

    override fun showDbViewWarningDialog(): Boolean {
        // Returns true without any check or prompt.
        return true
    }

    override fun isSuitableModule(module: Module): Boolean {
        // Only modules that HProjectUtils judges to be Spring Data Relational projects are
        // offered.
        return HProjectUtils.isSpringDataRelationalProject(project, module)
    }


}
