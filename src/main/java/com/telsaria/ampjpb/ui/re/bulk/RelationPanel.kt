/*
 * Edits the mapping settings of one relation chosen in a bulk reverse-engineering dialog: the
 * class name, the parent mapped superclass, the id columns of views or tables without a primary
 * key, the id generation strategy with its sequence, and the tree of columns to map. Assigning
 * relationNode first writes the current field values back into the previous node through apply(),
 * then init() loads every field from the new node. Choosing a parent matches the relation's
 * columns to the parent's attributes and decides whether the id generator fields are shown.
 * Checkbox changes in the column tree are passed to MasterDetailsRelationPanel, and a balloon
 * warns once per node when a mandatory column is unchecked.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.action.creation.projection.ErrorLabel
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.Entity.EntityType
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampjpb.ui.component.InfoWithIconPanel
import com.telsaria.ampjpb.ui.entity.ParentComboBox
import com.telsaria.ampjpb.ui.re.DbColumnNodesStore
import com.telsaria.ampjpb.ui.re.DbColumnTreeNode
import com.telsaria.ampjpb.ui.re.DbColumnsTable
import com.telsaria.ampjpb.ui.re.ReColumnsTreeHelper
import com.telsaria.ampjpb.ui.re.SimpleSelectColumnDialog
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.generateUniqueClassName
import com.telsaria.ampjpb.util.isCompatibleToType
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import com.intellij.ui.CheckboxTreeListener
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.event.ActionListener
import java.awt.event.ItemEvent
import javax.swing.BorderFactory
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import liquibase.structure.core.Column
import liquibase.structure.core.Relation
import liquibase.structure.core.Sequence

/**
 * Detail side of MasterDetailsRelationPanel; it takes the column store, the selected DB type, the
 * package name and the snapshot sequences from that panel and its dialog.
 */
open class RelationPanel(val project: Project,
                         val masterDetailsRelationPanel: MasterDetailsRelationPanel) : BorderLayoutPanel() {
    val classNameField: JBTextField = JBTextField()
    /**
     * Built lazily on first access, which happens from getTopPanel during init; the overridden
     * getParentEntities reads relationNode each time the items are rebuilt, so the list follows
     * the node current at that moment.
     */
    private val parentField: ParentComboBox by lazy {
        object : ParentComboBox(project) {
            // Offers only mapped superclasses whose id fits the id columns of the relation
            override fun getParentEntities(entityType: EntityType): List<Entity> {
                val relationNode = relationNode
                // An existing relation already has its entity, so every persistent parent is
                // offered without any id check.
                if (relationNode != null && !relationNode.isNew) {
                    return super.getParentEntities(EntityType.PERSISTENT)
                } else if (relationNode != null) {
                    // For a new relation, the id columns are the new column nodes whose attribute
                    // is marked as id; the store is loaded first if it has not been built yet.
                    val columnNodeStore = masterDetailsRelationPanel.loadColumnNodeStoreIfNeed(relationNode)
                    val dbIdAttrs = columnNodeStore.newColumnNodes.filter { it.attribute.isId }
                    val dbType = masterDetailsRelationPanel.dialog.selectedDbProperties?.type

                    when {
                        // No id column means no id to conflict with, so any mapped superclass
                        // fits.
                        dbIdAttrs.isEmpty() -> {
                            return getFilteredEntities { it.isMappedSuperclass }
                        }
                        // Single simple id: a superclass fits if it has no id, or if its id type
                        // is compatible with the sqlType of the id column.
                        dbIdAttrs.size == 1 && dbIdAttrs.first().attribute.type !is EntityModel -> {
                            val dbIdAttr = dbIdAttrs.first().attribute

                            return getFilteredEntities {
                                it.isMappedSuperclass && (it.idAttributeOrNull == null || checkTypesCompatibility(it.idAttribute, dbIdAttr, dbType, project))
                            }
                        }
                        // Single embedded id: the superclass id must itself be an Entity whose
                        // attributes pair one-to-one with the embedded attributes by physical
                        // column name and compatible type. Example: embedded columns A and B fit a
                        // parent id class with compatible A and B, but not one with only A,
                        // because the sizes differ.
                        dbIdAttrs.size == 1 && dbIdAttrs.first().attribute.type is EntityModel -> {
                            val dbIdAttr = dbIdAttrs.first().attribute
                            val embIdAttrs = (dbIdAttr.type as EntityModel).getAllAttributes()

                            return getFilteredEntities {
                                if (it.isMappedSuperclass) {
                                    if (it.idAttributeOrNull == null) {
                                        true
                                    } else {
                                        // A parent id whose type is not an Entity cannot hold an
                                        // embedded key, so such a superclass is rejected.
                                        val parentIdClass = it.idAttributeOrNull?.type as? Entity ?: return@getFilteredEntities false
                                        val parentEmbAttrs = parentIdClass.getAllAttributes()

                                        if (parentEmbAttrs.size != embIdAttrs.size) return@getFilteredEntities false

                                        parentEmbAttrs.all { parentAttr ->
                                            embIdAttrs.any { embAttr ->
                                                embAttr.columnPhysical == parentAttr.columnPhysical
                                                        && checkTypesCompatibility(parentAttr, embAttr, dbType, project)
                                            }
                                        }
                                    }
                                } else {
                                    false
                                }
                            }
                        }
                        else -> {
                            // Several id columns that are not one embedded id: only superclasses
                            // without an id of their own fit.
                            return getFilteredEntities { it.isMappedSuperclass && it.idAttributeOrNull == null }
                        }
                    }
                }

                // Reached when relationNode is null; the same no-id rule applies.
                return getFilteredEntities { it.isMappedSuperclass && it.idAttributeOrNull == null }
            }
        }
    }
    /**
     * Assigned in the init block through the overridable createDbColumnsTable, after the top panel
     * has been added.
     */
    val dbColumnsTable: DbColumnsTable
    /**
     * Opens a column chooser over every column of the relation, preselected with its current
     * idColumns; only a confirmed dialog changes them, and nothing happens while no relation is
     * shown.
     */
    protected val viewIdField = ActionLink(EntityResourceBundle.message("select.columns.for.id.attribute")) {
        relationNode?.let { relationNode ->
            val table: Relation = relationNode.relation
            val columns: List<Column> = table.columns

            val columnsDialog = SimpleSelectColumnDialog(project, columns, relationNode.idColumns)
            if (columnsDialog.showAndGet()) {
                setIdColumns(columnsDialog.selectedAttributes)
            }
        }
    }
    protected val viewIdLabel = JBLabel("Id columns:")
    /**
     * Shared by the error message and the unmapped-parent warning, so whichever was set last is
     * the one shown.
     */
    private val errorLabel = ErrorLabel("Error!")
    private val generatedStrategyPanel: GeneratedStrategyPanel = GeneratedStrategyPanel()
    private val sequenceLabel = JBLabel(EntityResourceBundle.title("sequence"))
    val sequenceField = ComboBox<Sequence>()
    /**
     * Bottom padding below the strategy radio group, in pixels.
     */
    private val bottomBorderSize = 3
    /**
     * Nodes already warned about; the set is never cleared, so each node warns at most once while
     * this panel exists.
     */
    private val alreadyNotifiedNodes = mutableSetOf<DbColumnTreeNode>()
    /**
     * Kept so that init can remove the previous node's parent listener before adding a new one.
     */
    private var parentActionListener: ActionListener? = null

    /**
     * The setter calls apply() while the backing field still holds the old node, so edits are
     * saved into that node before the switch. Assigning null saves and leaves the fields showing
     * the old values.
     */
    var relationNode: RelationNode? = null
        set(value) {
            // Must run before the field changes, or the old UI values would be written into the
            // new node.
            apply()
            field = value
            if (value != null) {
                init()
            }
        }

    init {
        // Registered before any node is shown, so later strategy changes already toggle the
        // sequence row.
        generatedStrategyPanel.field.addSelectionChangedListener(GeneratedStrategyChangedListener())
        generatedStrategyPanel.border = BorderFactory.createEmptyBorder(0, 0, bottomBorderSize, 0)
        ComboboxSpeedSearch.installOn(sequenceField)
        addToTop(getTopPanel())

        val directory = masterDetailsRelationPanel.dialog.directory
        // The first project entity serves as the PSI context for type lookups; with no entities
        // the dialog's directory is used.
        val parentForSearch = EntitySearch.getInstance(project).projectEntities.firstOrNull() ?: directory
        dbColumnsTable = createDbColumnsTable(parentForSearch)
        // Each checkbox change both triggers the mandatory-column warning and lets the master
        // panel update its own state for the node.
        dbColumnsTable.addCheckboxTreeListener(object : CheckboxTreeListener {
            override fun nodeStateChanged(node: CheckedTreeNode) {
                if (node is DbColumnTreeNode) {
                    notifyIfMandatoryFieldUnchecked(node)
                    masterDetailsRelationPanel.relationNodeStateChanged(node)
                }
            }
        })
        addToCenter(JBScrollPane(dbColumnsTable))
        addToBottom(errorLabel)
        dbColumnsTable.updateColumnSizes()

        // Each edit of the class name is copied into the entity model at once, not only in
        // apply(), so columns that reference this same entity repaint with the new name. The three
        // callbacks do the same thing.
        classNameField.document.addDocumentListener(object : DocumentListener {
            override fun removeUpdate(e: DocumentEvent) {
                (relationNode?.entity as? EntityModel)?.let {
                    it.setClassName(classNameField.text?.trim() ?: "")
                    if (relationNode?.isExistSelfReference == true) {
                        repaintDbColumnsTable()
                    }
                }
            }

            override fun changedUpdate(e: DocumentEvent) {
                (relationNode?.entity as? EntityModel)?.let {
                    it.setClassName(classNameField.text?.trim() ?: "")
                    if (relationNode?.isExistSelfReference == true) {
                        repaintDbColumnsTable()
                    }
                }
            }

            override fun insertUpdate(e: DocumentEvent) {
                (relationNode?.entity as? EntityModel)?.let {
                    it.setClassName(classNameField.text?.trim() ?: "")
                    if (relationNode?.isExistSelfReference == true) {
                        repaintDbColumnsTable()
                    }
                }
            }
        })
    }

    /**
     * Overridable factory; an absent package name is passed as an empty string.
     */
    protected open fun createDbColumnsTable(parentForSearch: PsiElement): DbColumnsTable {
        return DbColumnsTable(
                project,
                masterDetailsRelationPanel.pkgName ?: "",
                parentForSearch,
                this,
                false
        )
    }

    /**
     * Builds the form rows in a fixed order: class name, parent, id columns, generation strategy,
     * sequence. Subclasses can replace the layout.
     */
    protected open fun getTopPanel(): DialogPanel {
        return panel {
            row(EntityResourceBundle.title("class.name")) {
                cell(classNameField).align(AlignX.FILL)
            }
            row(EntityResourceBundle.title("parent")) {
                cell(parentField).align(AlignX.FILL)
            }
            row(viewIdLabel) {
                cell(viewIdField).align(AlignX.FILL)
            }
            row(generatedStrategyPanel.label) {
                cell(generatedStrategyPanel).align(AlignX.FILL)
            }
            row(sequenceLabel) {
                cell(sequenceField).align(AlignX.FILL)
            }
        }
    }

    /**
     * On a strategy change the sequence row is shown only for SEQUENCE. If no sequence is selected
     * yet, the first one whose name contains the relation name followed by or preceded by an
     * underscore, ignoring case, is picked. Example: relation orders matches seq_orders through
     * "_orders" and orders_id_seq through "orders_".
     */
    inner class GeneratedStrategyChangedListener : RadioButtonPanel.SelectionChangedListener {
        override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
            // Read before any change, so an existing sequence choice is never replaced by the
            // guess.
            val selectedItem = sequenceField.selectedItem
            val isSequenceGeneratedValue = selectedValue == IdGeneratedStrategy.SEQUENCE
            setSequenceVisible(isSequenceGeneratedValue)

            val relationNode = relationNode
            val relationName = relationNode?.relation?.name

            if (selectedItem == null && isSequenceGeneratedValue) {
                if (!relationName.isNullOrBlank()) {
                    val sequences = (0 until sequenceField.itemCount)
                            .mapNotNull { sequenceField.getItemAt(it) }

                    val foundSeq = sequences.find {
                        it.name?.contains("${relationName}_", true) == true
                                || it.name?.contains("_${relationName}", true) == true
                    }
                    if (foundSeq != null) sequenceField.selectedItem = foundSeq
                }
            }
        }
    }

    /**
     * Replaces the relation's id columns. Every column node is first re-enabled, then the nodes
     * whose names match a chosen column under DbIdentifierHelper's identifier comparison are
     * checked and disabled, so an id column cannot be unchecked. An empty selection clears the ids
     * and unlocks every node.
     */
    private fun setIdColumns(columns: Collection<Column>) {
        val relationNode = relationNode ?: return

        relationNode.idColumns.clear()
        if (columns.isNotEmpty()) {
            relationNode.idColumns.addAll(columns)
        }

        val nodes = dbColumnsTable.columnsNode

        for (i in 0 until nodes.childCount) {
            val child = nodes.getChildAt(i) as? DbColumnTreeNode
            child?.let {
                it.isEnabled = true
                if (columns.any { column -> DbIdentifierHelper.compareIdentifier(column.name, it.name) }) {
                    it.isChecked = true
                    it.isEnabled = false
                }
            }
        }
        // Tells the tree model that the children changed so that the new check and enabled states
        // are redrawn.
        dbColumnsTable.treeTableModel.nodeStructureChanged(nodes)
        // A relation that gets id columns is itself marked as selected.
        relationNode.isChecked = true

        updateViewIdFieldText(columns)
    }

    /**
     * Shows the chosen column names separated by commas, or the prompt text when none are chosen.
     */
    private fun updateViewIdFieldText(columns: Collection<Column>) {
        if (columns.isNotEmpty()) {
            viewIdField.text = columns.joinToString(", ") { it.name }
        } else {
            viewIdField.text = EntityResourceBundle.message("select.columns.for.id.attribute")
        }
    }

    /**
     * Reloads every field from relationNode. A new relation gets a class name made unique within
     * the target package in the selected source root (or the directory's source root), falling
     * back to the node's own name; existing relations keep their name, and their name and parent
     * fields are read-only.
     */
    private fun init() {
        setErrorLabel(null)

        val relationNode = relationNode ?: return
        val isRelationNew = relationNode.isNew
        classNameField.text = if (!relationNode.isNew) {
            relationNode.className
        } else {
            val sourceRootDir = masterDetailsRelationPanel.dialog.selectedSourceRootDir
                    ?: masterDetailsRelationPanel.dialog.directory.sourceRoot
            if (sourceRootDir != null) {
                sourceRootDir.generateUniqueClassName(masterDetailsRelationPanel.pkgName, relationNode.className)
                        ?: relationNode.className
            } else {
                relationNode.className
            }
        }
        classNameField.isEnabled = isRelationNew

        // Loads the store once here so that the parent listener and the generator fields use the
        // same instance.
        val columnNodesStore = masterDetailsRelationPanel.loadColumnNodeStoreIfNeed(relationNode)

        // Rebuilds the parent list through the overridden filter; a new relation shows the parent
        // the user picked before, an existing one shows its entity's real parent.
        parentField.updateItems(EntityType.PERSISTENT)
        parentField.selectedItem = if (isRelationNew) relationNode.parentEntity else relationNode.entity.parent
        parentField.isEnabled = isRelationNew

        // The listener of the previous node is replaced on every init. It captures the node and
        // store that were current when it was added.
        parentActionListener?.let { parentField.removeActionListener(it) }
        val listener = ActionListener {
            val parent = parentField.selectedItemTyped

            // Recomputed on each parent change because a parent that already has an id hides the
            // generator fields.
            updateIdGeneratedValueFields(relationNode, columnNodesStore)
            updateColumnsOnParentSelection(parent)
        }
        parentActionListener = listener
        parentField.addActionListener(listener)

        // Migrated columns only exist for relations that are already mapped, so that root is
        // hidden for new ones.
        dbColumnsTable.setVisibleRootNode(dbColumnsTable.migratedColumnsNode, !isRelationNew)
        dbColumnsTable.initDbColumns(columnNodesStore)

        val entityNode = dbColumnsTable.columnsNode
        dbColumnsTable.expandNode(entityNode)

        relationNode.let {
            val relation = it.relation
            // The id column chooser is offered only for new relations that are views or have no
            // primary key.
            val isViewOrNotPk = ReColumnsTreeHelper.isViewOrNoPk(relation) && isRelationNew
            viewIdField.isVisible = isViewOrNotPk
            viewIdLabel.isVisible = isViewOrNotPk

            updateViewIdFieldText(it.idColumns)
        }

        updateIdGeneratedValueFields(relationNode, columnNodesStore)
        // Must run after the store is loaded, since it scans the store's column nodes.
        checkSelfReferenceNodes(columnNodesStore)
    }

    /**
     * Flags a self reference when any new or reference column has this entity's fqn as its Java
     * type; the class-name listener uses the flag to decide whether to repaint.
     */
    private fun checkSelfReferenceNodes(columnNodesStore: DbColumnNodesStore) {
        val node = relationNode ?: return
        val fqn = node.entity.fqn

        node.isExistSelfReference = (columnNodesStore.newColumnNodes + columnNodesStore.referenceColumns)
                .any { it.javaType == fqn }
    }

    /**
     * Maps columns to attributes of the chosen parent. A null parent clears every mapping and
     * option. Columns already mapped to an attribute of this same parent keep that mapping; others
     * are matched again.
     */
    private fun updateColumnsOnParentSelection(parent: Entity?) {
        val relationNode = relationNode ?: return
        val columns = relationNode.columnNodesStore?.newColumnNodes ?: return

        if (parent == null) {
            columns.forEach {
                it.possibleParentAttributes = emptyList()
                it.suitableParentAttribute = null
            }
        } else {
            val columnsWithParentAttr = columns.filter { (it.suitableParentAttribute as? EntityAttributePsi)?.entity == parent }
            val dbType = masterDetailsRelationPanel.dialog.selectedDbProperties?.type
            val parentAttributes = parent.getAllAttributes()
            val idColumns = columns.filter { it.attribute.isId }

            when {
                // Single simple id: choose among the parent's id attributes compatible with the
                // column's sqlType, preferring one with the column's attribute name, else the
                // first; the column then takes that attribute's Java type.
                idColumns.size == 1 && idColumns.first().attribute.type !is EntityModel -> {
                    for (column in idColumns.minus(columnsWithParentAttr)) {
                        val suitableParentAttributes = parentAttributes.filter { parentAttribute ->
                            parentAttribute.isId
                                    && parentAttribute.type.isCompatibleToType(
                                column.attribute.additionalProperties?.get("sqlType")?.toString(),
                                dbType, project
                            )
                        }
                        val suitableParentAttr = suitableParentAttributes.find { it.name == column.attributeName }
                                ?: suitableParentAttributes.firstOrNull()
                        column.suitableParentAttribute = suitableParentAttr
                        column.suitableParentAttribute?.let {
                            column.javaType = it.type.fqn
                        }
                    }
                }
                // Single embedded id: the whole parent id is used and its type replaces the
                // column's, without per-attribute checks.
                idColumns.size == 1 && idColumns.first().attribute.type is EntityModel -> {
                    if (parent.idAttributeOrNull != null) {
                        val column = idColumns.first()
                        column.javaType = parent.idAttribute.type.fqn
                        column.suitableParentAttribute = parent.idAttribute
                    }
                }
            }

            // Non-id columns map only to a non-id parent attribute with the same name and a
            // compatible type; without a match the mapping is set to null and the Java type is
            // left unchanged.
            for (column in columns.minus(idColumns).minus(columnsWithParentAttr)) {
                val suitableParentAttr = parentAttributes.find {
                    !it.isId
                            && it.name == column.attributeName
                            && it.type.isCompatibleToType(column.attribute.additionalProperties?.get("sqlType")?.toString(), dbType, project)
                }
                column.suitableParentAttribute = suitableParentAttr
                suitableParentAttr?.let {
                    column.javaType = it.type.fqn
                }
            }

            updatePossibleParentAttributes()
        }
    }

    /**
     * Computes which parent attributes are still unused by any column. Each column's options are
     * the unused ones compatible with its sqlType, limited to id attributes for id columns, plus
     * its current mapping so that it stays selectable. Example: parent attributes id, name and
     * code with id and name mapped leave code, which shows the warning.
     */
    fun updatePossibleParentAttributes() {
        relationNode?.columnNodesStore?.newColumnNodes?.let { columns ->
            parentField.selectedItemTyped?.let { parent ->
                val dbType = masterDetailsRelationPanel.dialog.selectedDbProperties?.type
                val parentAttributes = parent.getAllAttributes().filter { parentAttr ->
                    columns.mapNotNull { it.suitableParentAttribute?.name }.contains(parentAttr.name).not()
                }

                columns.forEach { column ->
                    column.possibleParentAttributes = parentAttributes.filter { parentAttr ->
                        parentAttr.type.isCompatibleToType(column.attribute.additionalProperties?.get("sqlType")?.toString(), dbType, project)
                                && (!column.attribute.isId || parentAttr.isId)
                    }.let { list -> column.suitableParentAttribute?.let { list + it } ?: list }
                }
                if (parentAttributes.isNotEmpty()) {
                    setMappingLabel(EntityResourceBundle.message("unmapped.parent.attributes"))
                } else {
                    setMappingLabel(null)
                }
            }
        }
        // Runs even with no relation or parent, so the table always shows the latest mappings.
        repaintDbColumnsTable()
    }

    internal fun repaintDbColumnsTable() {
        dbColumnsTable.revalidate()
        dbColumnsTable.repaint()
    }

    /**
     * Checks the first attribute's type against the sqlType stored in the second attribute's
     * additional properties; a missing sqlType is passed on as null.
     */
    internal fun checkTypesCompatibility(attribute: EntityAttribute, attributeWithSql: EntityAttribute, dbType: DbType?, project: Project): Boolean {
        return attribute.type.isCompatibleToType(
            attributeWithSql.additionalProperties?.get("sqlType")?.toString(), dbType, project
        )
    }

    /**
     * Generator fields are shown only for a new relation with exactly one id column and a parent
     * without an id (no parent counts as none). They appear for Long, Integer or Short ids and
     * their primitive forms, or for UUID ids in a Jakarta 3.1 project, since && binds tighter than
     * ||.
     */
    private fun updateIdGeneratedValueFields(relationNode: RelationNode, columnNodesStore: DbColumnNodesStore) {
        if (!relationNode.isNew) {
            generatedStrategyPanel.isVisible = false
            setSequenceVisible(false)
            return
        }

        val idAttrs = columnNodesStore.newColumnNodes.filter { it.attribute.isId }
        if (idAttrs.size == 1 && parentField.selectedItemTyped?.idAttributeOrNull == null) {
            val idAttr = idAttrs.first().attribute
            val idAttrType = idAttr.type
            val isUuid = idAttrType == Datatypes.BasicDatatype.UUID
            val isVisibleGenerator =
                listOf<Datatype>(
                    Datatypes.BasicDatatype.Long, Datatypes.BasicDatatype.PLong,
                    Datatypes.BasicDatatype.Integer, Datatypes.BasicDatatype.PInt,
                    Datatypes.BasicDatatype.Short, Datatypes.BasicDatatype.PShort,
                ).contains(idAttrType)
                        || isUuid
                            && HProjectUtils.isJakarta3_1Project(project)
            generatedStrategyPanel.isVisible = isVisibleGenerator
            setSequenceVisible(false)

            if (isVisibleGenerator) {
                if (isUuid) {
                    // UUID ids get their own strategy set (NONE, AUTO, UUID); other ids get the
                    // default set.
                    generatedStrategyPanel.field.setItems(generatedStrategyPanel.uuidGeneratedStrategies)
                } else {
                    generatedStrategyPanel.field.setItems(generatedStrategyPanel.defaultGeneratedStrategies)
                }
                generatedStrategyPanel.idUuidGenerationHelpTooltip.isVisible = isUuid
                generatedStrategyPanel.idGenerationHelpTooltip.isVisible = !isUuid
                // The selection takes the strategy saved on the node first, then the one derived
                // from the attribute, then NONE.
                generatedStrategyPanel.field.selectedItem = relationNode.generatedValueStrategy
                    ?: idAttr.generatedStrategy?.toIdGeneratedStrategy()
                    ?: IdGeneratedStrategy.NONE

                // Sequences are reloaded from the DB snapshot, sorted by name with null names as
                // empty, and the selection is cleared before the node's stored sequence is
                // restored for SEQUENCE.
                sequenceField.removeAllItems()
                masterDetailsRelationPanel.dialog.selectTablePanel.dbSnapshotModel.sequences
                    .sortedBy { it.name ?: "" }
                    .forEach(sequenceField::addItem)
                sequenceField.selectedItem = null

                if (generatedStrategyPanel.field.selectedItem == IdGeneratedStrategy.SEQUENCE) {
                    setSequenceVisible(true)
                    sequenceField.selectedItem = relationNode.idSequence
                }
            }
        } else {
            generatedStrategyPanel.isVisible = false
            setSequenceVisible(false)
        }
    }

    private fun setSequenceVisible(isVisible: Boolean) {
        sequenceLabel.isVisible = isVisible
        sequenceField.isVisible = isVisible
    }

    /**
     * Stops any cell edit in progress first, so a value still in an editor reaches the model, then
     * copies the form fields into the current node; does nothing while no node is set.
     */
    fun apply() {
        dbColumnsTable.editingStopped(null)
        relationNode?.let {
            it.className = classNameField.text?.trim() ?: ""
            it.parentEntity = parentField.selectedItemTyped
            it.generatedValueStrategy = generatedStrategyPanel.field.selectedItem
            it.idSequence = sequenceField.item
        }
    }

    /**
     * Error style: no icon and the error colour; a null or blank message hides the label.
     */
    fun setErrorLabel(errorMsg: String?) {
        errorLabel.setIconLabel(null)
        errorLabel.setTextForeground(UIUtil.getErrorForeground())
        setLabel(errorLabel, errorMsg)
    }

    /**
     * Warning style: warning icon and the normal label colour, on the same label that
     * setErrorLabel uses.
     */
    private fun setMappingLabel(mappingMsg: String?) {
        errorLabel.setIconLabel(AllIcons.General.Warning)
        errorLabel.setTextForeground(UIUtil.getLabelForeground())
        setLabel(errorLabel, mappingMsg)
    }

    /**
     * Hides the label for null or blank text, so clearing a message needs no separate call.
     */
    private fun setLabel(label: InfoWithIconPanel, text: String?) {
        if (text.isNullOrBlank()) {
            label.isVisible = false
        } else {
            label.isVisible = true
            label.setText(text)
        }
    }

    /**
     * Warns only when a mandatory column's node is unchecked for the first time; rechecking and
     * unchecking it again shows nothing.
     */
    internal fun notifyIfMandatoryFieldUnchecked(node: DbColumnTreeNode) {
        if (node.attribute.isMandatory && !node.isChecked && !alreadyNotifiedNodes.contains(node)) {
            alreadyNotifiedNodes.add(node)

            // The balloon is placed at the current mouse position. mousePosition is null when the
            // pointer is outside the panel, and then the panel centre is used.
            val point = mousePosition?.let { RelativePoint(this, it) } ?: RelativePoint.getCenterOf(this)
            // The balloon opens below the chosen point with a warning style.
            JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(
                    EntityResourceBundle.message("mandatory.attribute.not.added"),
                    MessageType.WARNING,
                    null
            ).createBalloon().show(point, Balloon.Position.below)
        }
    }

    /**
     * Radio group of id strategies with two help labels, one for numeric ids and one for UUID ids;
     * updateIdGeneratedValueFields shows exactly one of them whenever the group is visible.
     */
    class GeneratedStrategyPanel : HorizontalLayoutPanel() {
        /**
         * The label is placed in a separate form row by getTopPanel, not added to this panel, so
         * setVisible hides it explicitly.
         */
        val label: JBLabel = JBLabel(EntityResourceBundle.title("id.generated.strategy"))
        val defaultGeneratedStrategies =
            listOf(IdGeneratedStrategy.NONE, IdGeneratedStrategy.SEQUENCE, IdGeneratedStrategy.IDENTITY, IdGeneratedStrategy.AUTO)
        val uuidGeneratedStrategies =
            listOf(IdGeneratedStrategy.NONE, IdGeneratedStrategy.AUTO, IdGeneratedStrategy.UUID)
        /**
         * Starts with the default strategies; updateIdGeneratedValueFields swaps in the UUID set
         * when needed.
         */
        val field = RadioButtonPanel(defaultGeneratedStrategies)

        /**
         * Help label for generated numeric ids; its link opens an article in the browser.
         */
        val idGenerationHelpTooltip = ContextHelpLabel.createWithLink(
            EntityResourceBundle.message("db.generated.id.jpa.entity"),
            EntityResourceBundle.message("db.generated.id.description"),
            MainResourceBundle.message("learn.more"),
        ) {
            BrowserUtil.browse("https://dzone.com/articles/the-ultimate-guide-on-db-generated-ids-in-jpa-enti")
        }
        /**
         * Help label for UUID ids, built the same way with its own description and article.
         */
        val idUuidGenerationHelpTooltip = ContextHelpLabel.createWithLink(
            EntityResourceBundle.message("db.generated.id.jpa.entity"),
            EntityResourceBundle.message("db.generated.id.description.uuid"),
            MainResourceBundle.message("learn.more"),
        ) {
            BrowserUtil.browse("https://dzone.com/articles/the-ultimate-guide-on-client-generated-ids-in-jpa")
        }

        init {
            add(field)
            add(idGenerationHelpTooltip)
            add(idUuidGenerationHelpTooltip)
        }

        /**
         * Keeps the outside row label visible only when the panel is, so hiding the panel also
         * removes its caption.
         */
        override fun setVisible(aFlag: Boolean) {
            super.setVisible(aFlag)

            label.isVisible = aFlag
        }
    }
}
