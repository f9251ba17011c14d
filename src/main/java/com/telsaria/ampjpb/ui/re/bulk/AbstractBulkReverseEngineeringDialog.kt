/*
 * Generates JPA entities in bulk from database tables and views, and builds attribute models for
 * existing entities from their columns. A form holds the connection, source root, table-schema,
 * package and language fields, and a master-details panel below it holds the relation tree; the
 * nested table loader pushes loaded relations into that panel once it exists. On OK the dialog
 * commits the details panel, validates every checked relation node, warns about views or tables
 * without ids and saves settings to the project config. After closing, it offers to save SQL types
 * that had no mapping. Subclasses decide which modules are suitable and may replace the form, the
 * details panel, the column stores and the attribute building, which lazily fills each node's
 * column store and turns its columns into attribute models, inheritance overrides and id generator
 * settings.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.SourcesUtils
import com.telsaria.ampintellij.util.toIntOrNull
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.config.ReMappingType
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.liquibase.action.SaveMappingTypeDialog
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.AttributeOverride
import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.re.JpaReverseEngineeringHelper
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanelFactory
import com.telsaria.ampjpb.ui.SourceRootField
import com.telsaria.ampjpb.ui.re.AttrMappingType
import com.telsaria.ampjpb.ui.re.DbColumnNodesStore
import com.telsaria.ampjpb.ui.re.DbColumnTreeNode
import com.telsaria.ampjpb.ui.re.DbTablesLoaderPanel
import com.telsaria.ampjpb.ui.re.ReColumnsTreeHelper
import com.telsaria.ampjpb.ui.settings.EntityDeclarationConfigurable
import com.telsaria.ampjpb.ui.settings.re.ReverseEngineeringConfigurable
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.classNameIsAvailable
import com.intellij.ide.util.DirectoryChooser
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.MessageUtil
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.impl.file.PsiDirectoryFactory
import com.intellij.ui.components.DropDownLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.Dimension
import java.util.HashSet
import java.util.LinkedHashMap

import javax.swing.BorderFactory
import javax.swing.JComponent

import liquibase.structure.core.Relation

import net.miginfocom.layout.AC
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC

/**
 * Base dialog; directory is the fallback target when no source root directory can be resolved, and
 * dataStore preselects the connection in the table loader.
 */
@Suppress("UnstableApiUsage")
abstract class AbstractBulkReverseEngineeringDialog(
    project: Project,
    val directory: PsiDirectory,
    val dataStore: AbstractRdbmsStore?,
    val toSelectTableNames: Array<String>
) : HDialogWrapper(project) {
    /**
     * Created during construction, before masterDetailsPanel exists, which is why the loader's
     * callbacks check masterDetailsPanel.isInitialized before touching it.
     */
    val selectTablePanel = DbTablesLoaderPanelEx()
    /**
     * Runs in the base-class initializer, so the subclass's isSuitableModule is called before the
     * subclass's own properties are initialized; an override must not read them.
     */
    private val suitableDestinationSourceRoots =
        SourceRootField.filterSourceRoots(
            SourcesUtils.getSuitableDestinationSourceRoots(project),
            project,
            this::isSuitableModule
        )
    /**
     * The lateinit fields are assigned in initFields or initFormPanel, both reached from
     * createCenterPanel; reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var sourceRootField: ComboBox<DirectoryChooser.ItemWrapper>
    protected lateinit var masterDetailsPanel: MasterDetailsRelationPanel
    protected val languageRadioButtonPanel = SourceLanguageRadioButtonPanelFactory.getRadioButtonPanel(project)
    protected val projectConfig: JpaBuddyIdeaProjectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)
    protected val columnsTreeHelper = ReColumnsTreeHelper.getInstance(project)
    private lateinit var packageField: SPackageNameReferenceEditorCombo
    protected lateinit var useTableSchemaField: JBCheckBox
    private val reverseEngineeringHelper = JpaReverseEngineeringHelper.getInstance(project)

    init {
        // Sets the inherited flag that lets Ctrl+Enter commit the dialog.
        isCtrlEnterCommitShortcut = true
    }

    /**
     * Null while no connection is selected; validateDbConnection reports that case and
     * getExistEntityModels throws on it.
     */
    val selectedDbProperties: DbProperties?
        get() =
            selectTablePanel.selectedDbProperties

    /**
     * Null both when nothing is selected and when the selected data source is not an
     * AbstractRdbmsStore.
     */
    protected val selectedDataSource: AbstractRdbmsStore?
        get() =
            selectTablePanel.dbConnectionsField.getSelectedDataSource() as? AbstractRdbmsStore

    /**
     * Falls back to Java when no radio button is selected, for example when the language panel was
     * never added to the form.
     */
    val generationLanguage: SourceLanguage
        get() = languageRadioButtonPanel.selectedItem ?: SourceLanguage.JAVA

    /**
     * Inner class so its callbacks can reach masterDetailsPanel and the dialog's project.
     */
    inner class DbTablesLoaderPanelEx : DbTablesLoaderPanel(project) {
        init {
            // Switching between snapshot and live tables discards the loaded tree, so when any
            // table is checked the user is asked first; Yes reloads the tables and the snapshot
            // panel.
            useSnapshotField.addActionListener {
                val tables = masterDetailsPanel.relationTree.tablesNode.allChildren
                if (tables.any { it.isChecked }) {
                    val result = MessageDialogBuilder.yesNo(
                        EntityResourceBundle.message("cancel.selection"),
                        EntityResourceBundle.message("cancel.selection.description")
                    ).ask(project)
                    if (result) {
                        updateTablesField()
                        updateDbSnapshotPanel(false)
                    } else if (tables.any { it.isChecked }) {
                        // Undoes the toggle the user just made, so the checkbox again matches the
                        // tables that stay loaded.
                        useSnapshotField.isSelected = !useSnapshotField.isSelected
                    } else {
                        updateTablesField()
                        updateDbSnapshotPanel(false)
                    }
                } else {
                    updateTablesField()
                    updateDbSnapshotPanel(false)
                }
            }
        }

        /**
         * Called once tables are loaded; if the details panel does not exist yet, the loaded
         * relations are not shown in it.
         */
        override fun afterLoadedTables(relations: List<Relation>) {
            if (!this@AbstractBulkReverseEngineeringDialog::masterDetailsPanel.isInitialized) {
                return
            }
            masterDetailsPanel.initRelations(relations)
            // The status text is also set only once the details panel exists, as checked above.
            if (relations.isEmpty()) {
                masterDetailsPanel.textPanel.text = EntityResourceBundle.message("zero.table.found")
            } else {
                masterDetailsPanel.textPanel.text = EntityResourceBundle.message("please.select.table")
            }
        }

        /**
         * Rebuilds the tree from the snapshot model already in memory, without reloading tables;
         * the source root listener uses it.
         */
        fun refreshTablesField() {
            if (!this@AbstractBulkReverseEngineeringDialog::masterDetailsPanel.isInitialized) {
                return
            }
            masterDetailsPanel.initRelations(getSortedRelations(dbSnapshotModel))
        }
    }

    /**
     * Unlike selectedDbProperties, never null: with no connection or no properties it falls back
     * to Postgres.
     */
    protected fun dbType(): DbType {
        val selectedDataSource = selectTablePanel.dbConnectionsField.getSelectedDataSource() as? AbstractRdbmsStore
        return selectedDataSource?.dbProperties?.type ?: DbType.POSTGRES
    }

    override fun createCenterPanel(): JComponent {
        // The package of the directory the dialog was opened on pre-fills the package field and
        // the details panel; null when the directory has no package.
        val packageByDir = JavaDirectoryService.getInstance().getPackage(directory)
        val pkgName = packageByDir?.qualifiedName
        // Fields must exist before initFormPanel adds them; loadSettings must come after
        // initFormPanel, because the table-schema checkbox is created there.
        initFields(pkgName)
        // Lays the form out in rows of four cells, with columns 1 and 3 growing to fill the width;
        // hideMode 3 makes hidden components take no space.
        val formPanel = StudioMigPanel(LC().insets("0px").wrapAfter(4).hideMode(3),
            AC().index(1).grow().fill().index(3).grow().fill()).apply {
            initFormPanel()
        }
        loadSettings()
        return BorderLayoutPanel().apply {
            addToTop(formPanel)
            addToCenter(masterDetailsPanel)
            preferredSize = Dimension(1100, 700)
        }
    }

    protected open fun initFields(pkgName: String?) {
        // The details panel is created first, because the source root listener below calls it.
        masterDetailsPanel = createMasterDetailsRelationPanel(pkgName)
        selectTablePanel.initFieldValues(dataStore, null)
        packageField = SPackageNameReferenceEditorCombo(
            pkgName, project, "EntityCreationDialog.RecentsKey",
            EntityResourceBundle.message("EntityPropertiesPanel.packageSelector.title")
        )
        sourceRootField =
            SourceRootField(project, suitableDestinationSourceRoots, directory) as ComboBox<DirectoryChooser.ItemWrapper>
        // A new source root can change which class names are still free, so table names are
        // recomputed and the tree is rebuilt from the current snapshot.
        sourceRootField.addActionListener {
            masterDetailsPanel.updateTableNames()
            selectTablePanel.refreshTablesField()
        }
    }

    protected open fun createMasterDetailsRelationPanel(pkgName: String?) =
        MasterDetailsRelationPanel(this, pkgName)

    /**
     * The order of these calls is the order of cells in the grid; subclasses that override it must
     * still call addUseTableSchemaField, which loadSettings relies on.
     */
    protected open fun StudioMigPanel.initFormPanel() {
        addConnectionField()
        addSourceRootField()
        addUseTableSchemaField()
        addPackageField()
        addOtherSettingField()
        addLanguageField()
    }

    protected fun StudioMigPanel.addUseTableSchemaField() {
        useTableSchemaField = JBCheckBox(EntityResourceBundle.message("use.table.schema"))
        add(useTableSchemaField)
    }

    protected fun StudioMigPanel.addLanguageField() {
        // Label and radio group are added only when the panel says so; otherwise doValidate skips
        // the language check and generationLanguage defaults to Java.
        if (languageRadioButtonPanel.shouldBeAdded()) {
            val languageLabel = JBLabel(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage"))
            add(languageLabel)
            add(languageRadioButtonPanel, CC().wrap())
        }
    }

    protected fun StudioMigPanel.addOtherSettingField() {
        val component = createOtherSettingsComponent()
        // Spans the whole row and wraps, so the next field starts a new row.
        add(component, CC().growX().spanX().wrap())
    }

    protected fun StudioMigPanel.addPackageField() {
        add(JBLabel(EntityResourceBundle.title("entity.package")))
        add(packageField)
    }

    protected fun StudioMigPanel.addSourceRootField() {
        add(JBLabel(EntityResourceBundle.title("source.root")))
        add(sourceRootField)
    }

    protected fun StudioMigPanel.addConnectionField() {
        var panel = selectTablePanel
        add(JBLabel(EntityResourceBundle.title("db.connection")))
        val dbConnectionsComponent = panel.createDbConnectionComponent()
        // The connection component takes the rest of its row.
        add(dbConnectionsComponent, CC().growX().spanX().wrap())
        // The snapshot panel is added only for a generator that is not the ultimate one; skip()
        // places it in the next row past the label column.
        if (!panel.isUltimateGenerator) {
            add(panel.snapshotPanel, CC().skip().growX().spanX().wrap())
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return packageField.childComponent
    }

    override fun getDimensionServiceKey(): String {
        return "BulkReverseEngineeringDialog"
    }

    /**
     * Drop-down link to two settings pages; an item matching neither page does nothing.
     */
    private fun createOtherSettingsComponent(): JComponent {
        val otherSettingsText = EntityResourceBundle.message("other.settings")
        val link = DropDownLink(
            otherSettingsText,
            listOf(EntityDeclarationConfigurable.DISPLAY_NAME, ReverseEngineeringConfigurable.DISPLAY_NAME)
        ) {
            val configuration = when (it) {
                EntityDeclarationConfigurable.DISPLAY_NAME -> EntityDeclarationConfigurable(project)
                ReverseEngineeringConfigurable.DISPLAY_NAME -> ReverseEngineeringConfigurable(project)
                else -> return@DropDownLink
            }
            val isOkClicked = ShowSettingsUtil.getInstance().editConfigurable(project, configuration)
            // Mapping settings affect how columns are typed, so after OK on that page the user may
            // reload the tables to apply them; cancelling changes nothing.
            if (configuration is ReverseEngineeringConfigurable && isOkClicked) {
                val title = EntityResourceBundle.message("update.re.mappings")
                val message = EntityResourceBundle.message("update.re.mappings.message")
                if (MessageUtil.showYesNoDialog(title, message, project)) {
                    selectTablePanel.updateTablesField()
                }
            }
        }
        link.border = BorderFactory.createEmptyBorder()
        return link
    }

    /**
     * Checks the connection, then the package, then the language, and returns the first failure,
     * so only one error is shown at a time.
     */
    override fun doValidate(): ValidationInfo? {
        val dbConnectionError = validateDbConnection()
        if (dbConnectionError != null) {
            return dbConnectionError
        }
        val packCorrect = getPackageFromField()
        val packageNameErr = validatePackage(packCorrect, packageField.childComponent)
        if (packageNameErr != null) {
            return packageNameErr
        }
        if (languageRadioButtonPanel.shouldBeAdded() && languageRadioButtonPanel.selectedItem == null) {
            return ValidationInfo(
                EntityResourceBundle.message("Validation.language.null"),
                languageRadioButtonPanel
            )
        }
        return null
    }

    /**
     * A blank or whitespace-only value gets the empty-package message; otherwise the text must be
     * a syntactically valid package name, so "com.example" passes while "com..example" or "1abc"
     * fails.
     */
    private fun validatePackage(pack: String, component: JComponent): ValidationInfo? {
        if (StringUtil.isEmptyOrSpaces(pack)) {
            return ValidationInfo(
                MainResourceBundle.message("Validation.cuba.package.empty"),
                component
            )
        }
        val isValidPackageName = PsiDirectoryFactory.getInstance(project).isValidPackageName(pack);
        if (!isValidPackageName) {
            return ValidationInfo(EntityResourceBundle.message("invalid.package.name"), component);
        }

        return null;
    }

    /**
     * Anchors the error on the connection combo's editor component so the hint appears next to it.
     */
    private fun validateDbConnection(): ValidationInfo? {
        val selectedDbProperties = this.selectedDbProperties
        if (selectedDbProperties == null) {
            val message = EntityResourceBundle.message("empty.db.connection")
            return ValidationInfo(message, selectTablePanel.dbConnectionsField.childComponent)
        };
        return null
    }

    /**
     * Strips every character up to and including the space at both ends, as String.trim does.
     */
    protected fun getPackageFromField(): String = packageField.text.trim { it <= ' ' }

    /**
     * Subclasses overriding this must still call it or set the table-schema checkbox themselves.
     */
    protected open fun loadSettings() {
        useTableSchemaField.isSelected = projectConfig.reUseTableSchema;
    }

    /**
     * Stores the entity directory as a path relative to the project directory, or null when no
     * project directory can be guessed; entityDirectory resolves it through
     * DirectoryUtil.findOrCreatePackageDirectory.
     */
    open fun saveSettings() {
        selectTablePanel.saveSettings()
        val projectDir = ProjectUtil.guessProjectDir(project)
        if (projectDir == null) {
            projectConfig.reLastEntityCreationPackage = null;
        } else {
            projectConfig.reLastEntityCreationPackage =
                VfsUtil.getRelativePath(entityDirectory.virtualFile, projectDir)
        }
        projectConfig.reUseTableSchema = useTableSchemaField.isSelected;
    }

    /**
     * Builds one model per mapped relation node whose entity is PSI-backed; nodes holding any
     * other entity are skipped. Throws when no connection is selected.
     */
    fun getExistEntityModels(): List<ExistEntityModel> {
        val dbType = selectedDbProperties?.type ?: throw IllegalStateException("DB connection is null")
        val tree = masterDetailsPanel.relationTree
        val mappedNodeRelations = tree.mappedRelationsNode.allChildren

        val reGenerator = ReverseEngineeringGenerator(project, dbType)
        return mappedNodeRelations.mapNotNull { relNode ->

            if (relNode.entity !is EntityPsi) {
                return@mapNotNull null
            }

            val psiEntity = relNode.entity
            var entityColumnNodesStore = relNode.columnNodesStore
            // The column store is built once per node and cached on it, so later calls and
            // validation see the same nodes and check states.
            if (entityColumnNodesStore == null) {
                val createColumnNodes = createColumnNodesStore(relNode)
                entityColumnNodesStore = createColumnNodes
                relNode.columnNodesStore = entityColumnNodesStore
            }

            val attributeModels = createEntityAttributeModels(relNode, reGenerator, psiEntity)
            ExistEntityModel(psiEntity, attributeModels)
        }
    }

    /**
     * Builds column nodes for the relation against all snapshot relations, resolving referenced
     * entities through the in-memory tree search; new columns start unchecked so the user opts in
     * to each.
     */
    open fun createColumnNodesStore(relationNode: RelationNode): DbColumnNodesStore {
        val dbType = dbType()
        val dbColumnNodesStore = columnsTreeHelper.createDbColumnNodes(
            relationNode.relation,
            relationNode.entity,
            dbType,
            selectTablePanel.dbSnapshotModel.relations,
            BulkReInMemoryEntitySearch(masterDetailsPanel.relationTree),
            DomainEntityType.JPA
        )
        val newColumnNodes = dbColumnNodesStore.newColumnNodes
        newColumnNodes.forEach { it.isChecked = false }
        return dbColumnNodesStore
    }

    /**
     * Checked table and view nodes only; mapped relation nodes are not included.
     */
    protected fun calculateNewRelationNodes() =
        with(masterDetailsPanel.relationTree) {
            tablesNode.allChildren + viewsNode.allChildren
        }.filter { it.isChecked }

    override fun doOKAction() {
        // OK is ignored while the action is disabled.
        if (!okAction.isEnabled){
            return
        }
        // Edits in the details panel must reach the relation nodes before they are validated and
        // read.
        masterDetailsPanel.commitDetailsPanel()
        if (!validateRelations()) {
            return
        }
        if (!showDbViewWarningDialog()) {
            return
        }
        // Settings and unsupported types are collected while the dialog and its fields are still
        // open; the mapping dialog is shown only after closing.
        saveSettings()
        val unsupportedMappingTypes = getUnsupportedMappingTypes()
        close(0)
        if (unsupportedMappingTypes.isNotEmpty()) {
            // Asserts a connection is selected; the mapping types are saved under that
            // connection's database type id.
            val selectedDataSource = selectedDataSource!!
            SaveMappingTypeDialog(project,
                unsupportedMappingTypes,
                selectedDataSource.dbProperties.type.id).showAndGet()
        }
    }

    /**
     * Builds one ReMappingType per distinct SQL type, pairing it with the node's Java type; nodes
     * without an sqlType property are dropped, and for a repeated SQL type toMap keeps the last
     * node's Java type.
     */
    private fun getUnsupportedMappingTypes() =
        getUnsupportedTypeNodes().mapNotNull { node ->
            val sqlType = node.attribute.additionalProperties["sqlType"]?.toString()
            sqlType?.let { it to node.javaType }
        }.toMap().entries.map {
            val reMappingType = ReMappingType()
            reMappingType.javaClass = it.value
            reMappingType.sqlType = it.key
            reMappingType
        }

    /**
     * Looks at new columns of checked relation nodes, including mapped ones, and keeps checked
     * basic columns that carry the unmappedColumn property.
     */
    private fun getUnsupportedTypeNodes(): List<DbColumnTreeNode> {
        val modifiedNodes = getRelationNodes().filter { it.isChecked }
        val nodes = modifiedNodes.flatMap { it.columnNodesStore?.newColumnNodes ?: emptyList() }
        val types = nodes.filter {
            it.isChecked &&
                    it.attrMappingType == AttrMappingType.Basic &&
                    it.attribute.additionalProperties["unmappedColumn"] != null
        }
        return types
    }

    /**
     * Stops at the first relation node that fails, so only that node's error is shown.
     */
    private fun validateRelations(): Boolean {
        return getRelationNodes()
            .all { validateRelationNode(it) }
    }

    private fun getRelationNodes(): List<RelationNode> {
        val relationTree = masterDetailsPanel.relationTree
        return relationTree.mappedRelationsNode.allChildren +
                relationTree.tablesNode.allChildren +
                relationTree.viewsNode.allChildren
    }

    /**
     * Unchecked nodes always pass; otherwise the class-name check runs first, the column and id
     * checks run only if it returns null, and null from both means valid.
     */
    private fun validateRelationNode(relation: RelationNode): Boolean {
        if (!relation.isChecked) {
            return true
        }
        return validateCreatingNode(relation) ?: validateExistingNode(relation) ?: true
    }

    /**
     * Only enabled nodes get class-name checks; the name must be a Java identifier and, when a
     * source root is selected, free in the panel's package.
     */
    private fun validateCreatingNode(relation: RelationNode): Boolean? {
        if (!relation.isEnabled) {
            return null
        }
        val className = relation.className
        if (!isValidClassName(className)) {
            return masterDetailsPanel.errorClassName(relation, EntityResourceBundle.message("invalid.class.name"))
        }
        // Without a selected source root, availability cannot be checked and the node passes this
        // step.
        val root = selectedSourceRootDir ?: return null
        if (!root.classNameIsAvailable(masterDetailsPanel.pkgName, className)) {
            val message = EntityResourceBundle.message("Validation.entityExists")
            return masterDetailsPanel.errorClassName(relation, message)
        }
        return null
    }

    /**
     * Validates each new and reference column against the names already taken by migrated columns,
     * reporting the first error of the first failing column, then requires a sequence when the
     * SEQUENCE strategy is chosen.
     */
    private fun validateExistingNode(relation: RelationNode): Boolean? {
        val columnNodesStore = relation.columnNodesStore
        if (columnNodesStore != null) {
            val dbColumns = columnNodesStore.newColumnNodes + columnNodesStore.referenceColumns
            // A taken name is the parent attribute's name if any, else the node's attribute name,
            // else the attribute's own name; nodes where all three are null add nothing.
            val attrsNames = columnNodesStore.migratedColumnNodes.mapNotNull {
                it.suitableParentAttribute?.name
                    ?: it.attributeName
                    ?: it.attribute.name
            }.toMutableSet<String?>()
            for (dbColumn in dbColumns) {
                val nodeValidations = reverseEngineeringHelper.validateDbColumnNode(dbColumn, attrsNames)
                val dbColumnNodeValidation = nodeValidations.firstOrNull()
                if (dbColumnNodeValidation != null) {
                    return masterDetailsPanel.setErrorMessage(relation, dbColumnNodeValidation.message)
                }
            }
        }
        val generatedValueStrategy = relation.generatedValueStrategy
        if (generatedValueStrategy == IdGeneratedStrategy.SEQUENCE &&
            relation.idSequence == null
        ) {
            val message = EntityResourceBundle.message("sequence.field.required")
            return masterDetailsPanel.errorSequenceField(relation, message)
        }
        return null
    }

    private fun isValidClassName(className: String): Boolean =
        PsiNameHelper.getInstance(project).isIdentifier(className)

    /**
     * Finds checked new views or tables without a primary key for which the user picked no id
     * columns, lists them as HTML items, and returns true if there are none or the user answers
     * Yes.
     */
    protected open fun showDbViewWarningDialog(): Boolean {
        val newRelationNodes = calculateNewRelationNodes()
        val idLessRelationNodes = newRelationNodes.filter { relationNode ->
            val relation = relationNode.relation
            ReColumnsTreeHelper.isViewOrNoPk(relation) && relationNode.idColumns.isEmpty()
        }
        if (idLessRelationNodes.isNotEmpty()) {
            val relationsHtmlList = idLessRelationNodes
                .joinToString(separator = " ") { "<li>${it.relation.name}</li>" }
            val message = EntityResourceBundle.message("db.views.without.id.columns.msg", relationsHtmlList)
            val title = EntityResourceBundle.message("missing.primary.key.columns")
            return (Messages.showYesNoDialog(
                project, message, title, Messages.getWarningIcon()
            ) == Messages.YES)
        }
        return true
    }

    /**
     * Fills the node's column store if needed, adds id attributes and inheritance overrides to new
     * EntityModel entities, then converts the remaining columns into attribute models. The
     * customizer maps each column node to its model and by default returns the node's own
     * attribute.
     */
    protected open fun createEntityAttributeModels(
        relationNode: RelationNode,
        reGenerator: ReverseEngineeringGenerator,
        entity: Entity,
        createdAttributes: List<EntityAttribute> = emptyList(),
        entityType: DomainEntityType = DomainEntityType.JPA,
        attributeCustomizer: (DbColumnTreeNode) -> EntityAttributeModel = { it.attribute }
    ): List<EntityAttributeModel> {

        if (relationNode.columnNodesStore == null) {
            val createColumnNodes = createColumnNodesStore(relationNode)
            relationNode.columnNodesStore = createColumnNodes
        }
        val columnNodesStore = relationNode.columnNodesStore
        // New and reference columns together; the store was filled just above.
        val dbColumnNodes = columnNodesStore?.newColumnNodes.orEmpty() + columnNodesStore?.referenceColumns.orEmpty()
        val relation = relationNode.relation
        val idColumns = relationNode.idColumns

        val viewOrNoPk = ReColumnsTreeHelper.isViewOrNoPk(relation)

        val idNodes = dbColumnNodes
            .filter { it.attribute.isId }

        // Ids are only added to EntityModel entities. For views or tables without a primary key
        // the id is built from the user-chosen id columns, otherwise from the column nodes flagged
        // as ids.
        if (entity is EntityModel) {
            val idAttribute = if (viewOrNoPk) {
                reGenerator.createIdAttribute(entity, idColumns, idNodes, entityType)
            } else {
                reGenerator.createIdAttribute(relation, entity, idNodes, entityType)
            }
            if (idAttribute != null) {
                processIdAttributes(relationNode, entity, idAttribute)
            }
        }
        // Columns matching an attribute of a parent entity are not generated again; at most an
        // attribute override is recorded for them.
        val fromParentAttributes = dbColumnNodes.filter { it.suitableParentAttribute != null }
        fromParentAttributes
            .forEach {
                val attribute = it.attribute
                val parentAttribute = it.suitableParentAttribute!!

                // Any difference in column name, mandatory or unique flag, length, precision or
                // scale needs an override; a missing length counts as "255", so null against a
                // parent "255" is equal while "100" against null is not.
                fun needOverride(): Boolean {
                    val columnPhysical = attribute.columnPhysical ?: ""
                    val parentColumnPhysical = parentAttribute.columnPhysical ?: ""
                    if (columnPhysical != parentColumnPhysical ||
                        attribute.isMandatory != parentAttribute.isMandatory ||
                        attribute.isUnique != parentAttribute.isUnique
                    ) {
                        return true
                    }
                    val maxLength = (attribute.length ?: "255")
                    val parentMaxLength = (parentAttribute.length ?: "255")
                    if (maxLength != parentMaxLength ||
                        attribute.precision != parentAttribute.precision ||
                        attribute.scale != parentAttribute.scale
                    ) {
                        return true
                    }
                    return false
                }

                // Nullable is the inverse of mandatory; a missing or non-numeric length becomes
                // 255.
                fun createAttributeOverride(): AttributeOverride {
                    val attrOverride = AttributeOverride(parentAttribute.name, attribute.columnPhysical)
                    val length = attribute.length
                    attrOverride.length = length?.toIntOrNull() ?: 255
                    attrOverride.columnDefinition = attribute.columnDefinition
                    attrOverride.isNullable = !attribute.isMandatory
                    attrOverride.isUnique = attribute.isUnique
                    attrOverride.precision = attribute.precision
                    attrOverride.scale = attribute.scale
                    return attrOverride
                }

                if (entity is EntityModel && needOverride()) {
                    val createAttrOverride = createAttributeOverride()
                    val attributeOverrides = entity.attributeOverrides
                    // Copies existing overrides into a new insertion-ordered set and appends the
                    // new one, so an equal override is not added twice.
                    val newOverrides = if (attributeOverrides != null) {
                        LinkedHashSet(attributeOverrides + createAttrOverride)
                    } else {
                        linkedSetOf(createAttrOverride)
                    }
                    entity.attributeOverrides = newOverrides
                }
            }

        // Inherited columns are left out. For views or tables without a primary key, columns whose
        // name matches a chosen id column are left out; otherwise columns flagged as ids are,
        // since those ids were built above.
        return reverseEngineeringHelper.convertColumnNodesToAttributes(
            dbColumnNodes
                .filter {
                    //for inheritance column mappings
                    if (it.suitableParentAttribute != null) {
                        return@filter false
                    }
                    //for id columns
                    if (viewOrNoPk) {
                        idColumns.none { column ->
                            DbIdentifierHelper.compareIdentifier(column.name, it.name)
                        }
                    } else {
                        !it.attribute.isId;
                    }
                },
            entity,
            selectedDbProperties?.type,
            createdAttributes,
        ) { node ->
            val attr = node.attribute
            val type = attr.type
            (type as? EntityModel)?.setPackageName(getPackageFromField())
            attributeCustomizer(node)
        }
    }

    /**
     * Generator names are cleared first so values from an earlier call don't remain; the strategy
     * comes from the node, and SEQUENCE with a chosen sequence also sets the generator name,
     * sequence name, allocation size and initial value.
     */
    private fun processIdAttributes(relNode: RelationNode, entity: EntityModel, idAttribute: EntityAttributeModel) {
        val generatedValueStrategy = relNode.generatedValueStrategy
        val idSequence = relNode.idSequence
        //cleaning data before seting
        idAttribute.generatorName = null
        idAttribute.sequenceOrTableGeneratorName = null
        idAttribute.generatedStrategy = generatedValueStrategy?.toGeneratedStrategy()
        if (generatedValueStrategy == IdGeneratedStrategy.SEQUENCE &&
            idSequence != null
        ) {
            idAttribute.generatedStrategy = EntityAttribute.GeneratedStrategy.SEQUENCE
            // The generator name is the relation name made into a valid identifier plus "_id_gen".
            val generatorName = DbIdentifierHelper.convertToClearValidIdentifier(relNode.relation.name) + "_id_gen"
            idAttribute.generatorName = generatorName
            idAttribute.sequenceOrTableGeneratorName = idSequence.name;
            // A missing increment or start value defaults to 1.
            idAttribute.allocationSize = idSequence.incrementBy?.toInt() ?: 1;
            idAttribute.initialValue = idSequence.startValue?.toInt() ?: 1
        }
        entity.attributes.add(idAttribute);
    }

    /**
     * The package is read from the field each time getPackageName is called, not when the object
     * is created.
     */
    protected fun createEntityInfo(className: String, parentEntity: Entity? = null): EntityCreator.EntityInfo {
        return object : EntityCreator.EntityInfo {

            override fun getClassName(): String = className
            override fun getPackageName() = getPackageFromField()
            override fun getParentEntity(): Entity? = parentEntity
            override fun getEntityType(): Entity.EntityType = Entity.EntityType.PERSISTENT
        }
    }

    /**
     * Resolved again from the current package text on every access.
     */
    val entityDirectory: PsiDirectory
        get() = getSelectedDirectory(getPackageFromField());

    /**
     * Null until the source root combo exists; a selection that is not an ItemWrapper, including
     * no selection, throws IllegalStateException.
     */
    private val selectedSourceRoot: DirectoryChooser.ItemWrapper?
        get() = if (!this::sourceRootField.isInitialized) null else sourceRootField
            .let {
                val selectedItem = it.selectedItem

                (selectedItem as? DirectoryChooser.ItemWrapper)
                    ?: error("Selected item incorrect type")
            }

    /**
     * Falls back to the directory the dialog was opened on when no source root is selected or no
     * package directory is returned for it.
     */
    fun getSelectedDirectory(packageName: String): PsiDirectory {
        val path = selectedSourceRoot?.directory
        val findOrCreatePackageDirectory = path?.let {
            DirectoryUtil.findOrCreatePackageDirectory(it, packageName)
        }
        return findOrCreatePackageDirectory ?: directory
    }

    val selectedSourceRootDir: PsiDirectory?
        get() =
            selectedSourceRoot?.directory

    abstract fun isSuitableModule(module: Module): Boolean
    override fun getHelpId(): String = JpaHelpConstants.PluginDoc.reverseEngineering

    /**
     * Keeps the first node for each non-null key in encounter order and skips nodes with a null
     * key; with keys a, b, a it returns the first a node, its Java type now null, and the b node.
     */
    private fun Iterable<DbColumnTreeNode>.distinctBy(
        selector: (DbColumnTreeNode) -> String?
    ): Collection<DbColumnTreeNode> {
        val set = HashSet<String>()
        val map = LinkedHashMap<String, DbColumnTreeNode>()
        for (e in this) {
            val key = selector(e) ?: continue
            if (set.add(key)) {
                map[key] = e
            }
            else {
                //duplicate key: reset the java type of the first node
                map[key]?.javaType = null
            }
        }
        return map.values
    }
}
