/*
 * Builds a split panel for bulk reverse engineering. The left side is a filterable tree of
 * database relations, grouped into relations already mapped to entities, unmapped tables, and
 * views. The right side is a card layout that shows either a hint text or a details panel for the
 * selected relation. initRelations matches each relation to an existing entity by table name,
 * builds placeholder models for the unmatched ones, and on its first call preselects the dialog's
 * requested tables. Checking an association column checks the referenced table's node along with
 * some of its columns. Unchecking a relation that checked association columns point at asks the
 * user to uncheck those columns or to cancel.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.re.equalsByName
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.telsaria.ampjpb.re.ReverseEngineeringHelper
import com.telsaria.ampjpb.ui.re.DbColumnNodesStore
import com.telsaria.ampjpb.ui.re.DbColumnTreeNode
import com.telsaria.ampjpb.util.module
import com.intellij.CommonBundle
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.FilterComponent
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Dimension
import javax.swing.JEditorPane
import javax.swing.JPanel
import javax.swing.border.EmptyBorder
import javax.swing.event.HyperlinkEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import liquibase.structure.core.Relation
import liquibase.structure.core.Table
import liquibase.structure.core.View

/**
 * Subclasses can replace the details panel, the entity source, the node factory and the
 * inverse-attribute rule. The dialog supplies the directory, the selected source root, the table
 * names to preselect and the column store factory.
 */
open class MasterDetailsRelationPanel(
        val dialog: AbstractBulkReverseEngineeringDialog,
        val pkgName: String?
) : JPanel(BorderLayout()) {

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this value must be
     * declared before reverseEngineeringHelper and the tree, which both use it.
     */
    val project: Project = dialog.directory.project

    val relationTree: EntityRelationTree

    private val filterComponent: MyFilterComponent
    lateinit var rightPanel: JPanel
    lateinit var textPanel: JEditorPane

    private val itemPanel: RelationPanel

    /**
     * Builds the read-only HTML hint pane. Activated hyperlinks open their href (the event
     * description) in the external browser. The border is set later, in the second init block.
     */
    init {
        textPanel = JEditorPane().apply {
            editorKit = HTMLEditorKitBuilder.simple()
            isEditable = false
            isOpaque = false
            border = null
            margin = JBUI.emptyInsets()
            text = EntityResourceBundle.message("please.select.table")
            addHyperlinkListener { e: HyperlinkEvent ->
                if (e.eventType == HyperlinkEvent.EventType.ACTIVATED)
                    BrowserUtil.browse(e.description)
            }
        }
    }

    /**
     * Initialized between the two init blocks. It is available by the time initRelations calls
     * generateJavaIdentifier.
     */
    private val reverseEngineeringHelper = ReverseEngineeringHelper.getInstance(project)

    /**
     * Stays true until the first initRelations has tried its preselection. While it is true,
     * isEntityTableSelected also counts the dialog's requested table names as selected.
     */
    private var isFirstRelationInit = true

    /**
     * itemPanel and filterComponent are created before the tree because the tree's filter lambda
     * reads filterComponent and its state callbacks use itemPanel.
     */
    init {
        itemPanel = createRelationPanel()

        filterComponent = MyFilterComponent()
        relationTree = ExEntityRelationTree()
        relationTree.emptyText.text = EntityResourceBundle.message("no.entities")

        val decorator = BorderLayoutPanel()
        decorator.addToTop(filterComponent)
        decorator.addToCenter(JBScrollPane(relationTree))

        // Horizontal splitter: the tree takes 30% on the left. The key lets the platform remember
        // the user's proportion.
        val splitter = JBSplitter(false, "BulkRelationsPanel.splitter", 0.3f)
        splitter.firstComponent = decorator

        minimumSize = Dimension(400, 200)
        preferredSize = Dimension(800, 400)

        this.add(splitter, BorderLayout.CENTER)

        textPanel.border = EmptyBorder(30, 25, 0, 25)

        // The EMPTY card holds the hint pane and the PANEL card holds the details panel. The first
        // card added is shown first, so the hint is visible until a relation is selected.
        val cardLayout = CardLayout()
        rightPanel = JPanel(cardLayout)
        rightPanel.add(textPanel, EMPTY)
        rightPanel.add(itemPanel, PANEL)

        splitter.secondComponent = rightPanel

        // Only RelationNode selections show the details panel. Group nodes and an empty selection
        // switch back to the hint and clear the panel's node.
        relationTree.addTreeSelectionListener {
            val selectedNode = relationTree.selectedNode
            if (selectedNode is RelationNode) {
                cardLayout.show(rightPanel, PANEL)
                itemPanel.relationNode = selectedNode
            } else {
                cardLayout.show(rightPanel, EMPTY)
                itemPanel.relationNode = null
            }
        }

        expandNode(relationTree.tablesNode)
    }

    /**
     * Maps table name to entity, skipping entities whose table is null or blank. If two entities
     * share a table name, toMap keeps the later one. This is public so callers can refresh the map
     * before a new initRelations.
     */
    fun updateTableNames() {
        this.allTableNames = getEntities().mapNotNull {
            val table = it.table
            if (table.isNullOrBlank()) {
                null
            } else
                table to it
        }.toMap()
    }

    /**
     * Uses a history key with up to 10 entries. Each filter action passes the current text to the
     * tree, which also reads it through the lambda given to its constructor.
     */
    private inner class MyFilterComponent : FilterComponent("REVERSE_ENGINEERING_RELATION_FILTER_HISTORY", 10) {

        init {
            border = JBUI.Borders.empty()
        }

        override fun filter() {
            val filter = getFilter()
            relationTree.filter(filter)
        }
    }

    protected open fun createRelationPanel(): RelationPanel = RelationPanel(project, this)

    /**
     * Filled lazily by initRelations, or explicitly by updateTableNames.
     */
    private lateinit var allTableNames: Map<String, Entity>

    /**
     * Falls back to the dialog's directory when no source root is chosen. Only entities of that
     * directory's module are used for matching.
     */
    protected open fun getEntities(): List<Entity> {
        val instance = EntitySearch.getInstance(project)
        val selectedSourceRootDir = dialog.selectedSourceRootDir ?: dialog.directory

        return instance.getModuleEntities(selectedSourceRootDir.module())
    }

    /**
     * Creates the column store on first use and caches it on the node. Later calls, including
     * those from the cascade and usage logic, get the same store.
     */
    fun loadColumnNodeStoreIfNeed(relationNode: RelationNode): DbColumnNodesStore {
        if (relationNode.columnNodesStore == null) {
            relationNode.columnNodesStore = dialog.createColumnNodesStore(relationNode)
        }
        return relationNode.columnNodesStore!!
    }

    fun expandNode(node: DefaultMutableTreeNode) {
        relationTree.expandPath(TreePath(node.path))
    }

    /**
     * Sorts relations into three lists. For example, relation ORDERS whose name matches an
     * entity's table "orders" goes to the mapped list, shown checked and disabled. An unmatched
     * ORDER_ITEM gets a new EntityModel whose class name is derived from the relation name. That
     * node goes to the tables list when the relation is a Table, and to the views list otherwise.
     */
    fun initRelations(relations: List<Relation>) {
        val mappedRelationsNodes = mutableListOf<RelationNode>()
        val tablesNodes = mutableListOf<RelationNode>()
        val viewsNodes = mutableListOf<RelationNode>()

        if (!::allTableNames.isInitialized) {
            this.updateTableNames()
        }

        // A linear scan over all known tables for each relation. The first entry that equalsByName
        // accepts decides the match.
        relations.forEach { r ->
            val foundEntityByTable = allTableNames.entries.firstOrNull { e ->
                r.equalsByName(e.key, project)
            }?.value

            if (foundEntityByTable != null) {
                mappedRelationsNodes += createRelationNode(r, foundEntityByTable).apply {
                    isEnabled = false
                    isChecked = true
                }
            } else {
                // only for class name
                val className = reverseEngineeringHelper.generateJavaIdentifier(r.name,
                        ReverseEngineeringHelper.IdentifierType.CLASS)

                val model = EntityModel()
                model.setClassName(className)
                // Without a package name the model gets an empty one instead of null.
                model.setPackageName(pkgName ?: "")

                val relationNode: RelationNode = createRelationNode(r, model)
                if (r is Table) {
                    tablesNodes += relationNode
                } else {
                    viewsNodes += relationNode
                }
            }
        }

        relationTree.initRelations(mappedRelationsNodes, tablesNodes, viewsNodes)

        // Preselection happens once. The finally block clears the flag even if selection throws,
        // so a later reload never reselects the dialog's tables.
        if (isFirstRelationInit) {
            try {
                selectRelationNodeByTableNames()
            } finally {
                isFirstRelationInit = false
            }
        }
    }

    protected open fun createRelationNode(r: Relation, entity: Entity): RelationNode = RelationNode(r, entity)

    /**
     * Each requested name is searched in tables, then views, then mapped relations, and the group
     * holding it is expanded. Table and view hits are checked and their columns preselected.
     * Mapped hits are left as they are, since they are already checked. Names found nowhere are
     * skipped. The first name that is found becomes the tree selection.
     */
    private fun selectRelationNodeByTableNames() {
        var firstRelationNode: RelationNode? = null

        dialog.toSelectTableNames.forEach { tableName ->
            var foundRelation = relationTree.tablesNode.findRelationNodeByTableName(project, tableName)
            if (foundRelation == null) {
                foundRelation = relationTree.viewsNode.findRelationNodeByTableName(project, tableName)
                if (foundRelation != null) {
                    expandNode(relationTree.viewsNode)
                }
            }

            if (foundRelation == null) {
                foundRelation = relationTree.mappedRelationsNode.findRelationNodeByTableName(project, tableName)
                if (foundRelation != null) {
                    expandNode(relationTree.mappedRelationsNode)
                }
            } else {
                foundRelation.isChecked = true
                selectColumnNodes(foundRelation)
            }

            if (firstRelationNode == null) {
                firstRelationNode = foundRelation
            }
        }

        firstRelationNode?.let {
            relationTree.selectionPath = TreePath(it.path)
        }
    }

    /**
     * During the first init, a table listed in the dialog's requested names counts as selected
     * (case-insensitive) before the tree reflects its checked state. After that, only the tree's
     * state decides.
     */
    private fun isEntityTableSelected(attrType: Entity): Boolean {
        val table = attrType.table
        if (table.isNullOrBlank()) {
            return false
        } else {
            if (isFirstRelationInit) {
                if (dialog.toSelectTableNames.any { table.equals(it, true) }) {
                    return true
                }
            }
        }

        return relationTree.isTableSelected(table)
    }

    /**
     * Reacts only when a column becomes checked. First it checks the currently selected relation
     * node so a checked column never sits under an unchecked relation. Then, for association
     * columns, it checks the referenced table.
     */
    fun relationNodeStateChanged(columnNode: DbColumnTreeNode) {
        if (!columnNode.isChecked) {
            return
        }

        // if current something is checked - set root table node to checked
        val currSelectedRelationNode = relationTree.selectedNode
        if (currSelectedRelationNode != null && !currSelectedRelationNode.isChecked) {
            currSelectedRelationNode.isChecked = true
            relationTree.updateNode(currSelectedRelationNode)
        }

        // A null mapping type falls through, like an association.
        if (columnNode.attrMappingType != null && !columnNode.attrMappingType!!.isAssociation) {
            return
        }
        // проверка на reference relation
        val attr = columnNode.attribute
        val type = attr.type
        val attrType = type as? Entity
        val tableName = attrType?.table
        // Non-entity types, and entities without a table name, stop here.
        if (tableName.isNullOrBlank()) {
            return
        }

        // Only the tables group is searched, so referenced views and mapped relations are not
        // auto-checked.
        val foundRelationNode: RelationNode? = relationTree.tablesNode.findRelationNodeByTableName(project, tableName)
        if (foundRelationNode != null) {
            // A newly checked target gets its datatype, enum and id columns checked, plus inverse
            // associations matching this column's join columns. An already checked target only
            // gets the matching inverse associations.
            if (!foundRelationNode.isChecked) {
                foundRelationNode.isChecked = true
                // Nodes hidden by the filter are not repainted.
                if (relationTree.isNodeVisible(foundRelationNode)) {
                    relationTree.updateNode(foundRelationNode)
                }

                // select inverse attributes if check
                val newColumnNodes = loadColumnNodeStoreIfNeed(foundRelationNode).newColumnNodes
                newColumnNodes.filter { c ->
                    val mappingType = c.attribute.mappingType
                    (mappingType == EntityAttribute.MappingType.DATATYPE || mappingType == EntityAttribute.MappingType.ENUM
                            || c.attribute.isId
                            || isNeedIncomingAttr(columnNode, c, false)
                            )
                }.forEach {
                    it.isChecked = true
                }

            } else {
                val newColumnNodes = loadColumnNodeStoreIfNeed(foundRelationNode).newColumnNodes
                newColumnNodes.filter { c -> isNeedIncomingAttr(columnNode, c, true) }
                        .forEach {
                            it.isChecked = true
                        }
            }
        }
    }

    /**
     * True only when the owning column is unchecked, is an association, and its completed join
     * columns correspond one to one with the reference attribute's join columns. For example,
     * reference join columns [customer_id] against owning keys {customer_id} gives true. Owning
     * keys {customer_id, region_id} differ in size, giving false. A missing or empty joinColumns
     * property also gives false.
     */
    protected open fun isNeedIncomingAttr(
            referenceColumnNode: DbColumnTreeNode,
            owningColumnNode: DbColumnTreeNode,
            relationNodeChecked: Boolean
    ): Boolean {
        if (owningColumnNode.isChecked)
            return false

        val referenceAttribute = referenceColumnNode.attribute
        val owningJoinColumns = (referenceAttribute.getAdditionalProperties()["joinColumns"]
                as? ReverseEngineeringGenerator.JoinColumnsHolder)
                ?.joinColumns ?: return false
        if (owningJoinColumns.isEmpty())
            return false

        val owningAttr = owningColumnNode.attribute
        if (owningAttr.mappingType != EntityAttribute.MappingType.ASSOCIATION)
            return false

        val realOwningJoinColumns = owningAttr.completedJoinColumns.keys
        // Checks that the sizes are equal and that each owning column name matches some reference
        // column under DbIdentifierHelper.compareIdentifier.
        if (realOwningJoinColumns.size == owningJoinColumns.size &&
                realOwningJoinColumns.all { attrColumnJc ->
                    owningJoinColumns.any { staticColumnJc ->
                        DbIdentifierHelper.compareIdentifier(staticColumnJc.name, attrColumnJc)
                    }
                }) {
            return true
        }
        return false
    }

    /**
     * Loads the column store if needed. An unchecked relation clears every column. A checked one
     * checks all columns when forced, and otherwise applies isNeedToSelectAttribute to each
     * column.
     */
    private fun selectColumnNodes(relationNode: RelationNode, isForceAssociationSelect: Boolean = false) {
        loadColumnNodeStoreIfNeed(relationNode).newColumnNodes.forEach {
            if (relationNode.isChecked) {
                it.isChecked = isForceAssociationSelect || isNeedToSelectAttribute(it)
            } else {
                it.isChecked = false
            }
        }
    }

    /**
     * To-one associations are checked only when the target entity's table is selected. For
     * example, a many-to-one to CUSTOMER stays unchecked unless CUSTOMER is checked or requested.
     * All other columns, including those with no mapping type, are checked.
     */
    private fun isNeedToSelectAttribute(dbNode: DbColumnTreeNode): Boolean {
        if (dbNode.attrMappingType != null && dbNode.attrMappingType!!.isToOne) {
            val attrType = dbNode.attribute.type as? Entity
            if (attrType != null && isEntityTableSelected(attrType)) {
                return true
            }
            return false
        }
        return true
    }

    /**
     * Collects checked association columns in other relations whose target table matches this
     * relation. It scans every mapped relation and the checked tables, using only stores that are
     * already loaded. Views always give an empty set. The LinkedHashSet keeps the scan order for
     * the warning list.
     */
    private fun findColumnRelationUsages(relationNode: RelationNode): Set<Pair<RelationNode, DbColumnTreeNode>> {
        val relation = relationNode.relation
        if (relation is View) {
            return setOf()
        }

        val relationNodes = relationTree.mappedRelationsNode.allChildren +
                relationTree.tablesNode.allChildren.filter(CheckedTreeNode::isChecked)

        val result = LinkedHashSet<Pair<RelationNode, DbColumnTreeNode>>()
        relationNodes.forEach { rn ->
            val columnNodesStore = rn.columnNodesStore
            if (columnNodesStore != null) {
                // Reference columns are scanned together with the new columns.
                val newColumnNodes = columnNodesStore.newColumnNodes + columnNodesStore.referenceColumns

                newColumnNodes.forEach { c ->
                    if (c.isChecked) {
                        if (c.attrMappingType != null && c.attrMappingType!!.isAssociation) {
                            val entity = c.attribute.type as? Entity
                            val attrTypeTableName = entity?.table
                            if (attrTypeTableName != null && relation.equalsByName(attrTypeTableName, project)) {
                                result.add(rn to c)
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Selects the relation, shows the error, then focuses the class name field. It returns false
     * so callers can use the result as a failed validation.
     */
    fun errorClassName(relationNode: RelationNode, errorMsg: String): Boolean {
        return setErrorMessage(relationNode, errorMsg) { itemPanel.classNameField.requestFocus() }
    }

    fun errorSequenceField(relationNode: RelationNode, errorMsg: String): Boolean {
        return setErrorMessage(relationNode, errorMsg) { itemPanel.sequenceField.requestFocus() }
    }

    /**
     * The path is reassigned only when it differs, so the selection listener does not fire again
     * for the same node. The label and the callback are deferred to a later event-dispatch pass,
     * after the selection change has been processed.
     */
    fun setErrorMessage(relationNode: RelationNode, errorMsg: String, afterErrorMsgCallback: () -> Unit = {}): Boolean {
        val toSelectPath = TreePath(relationNode.path)
        if (relationTree.selectionPath != toSelectPath) {
            relationTree.selectionPath = toSelectPath
        }


        ApplicationManager.getApplication().invokeLater {
            itemPanel.setErrorLabel(errorMsg)

            afterErrorMsgCallback()
        }

        return false
    }

    /**
     * Writes the details panel's edits back only while a node is selected.
     */
    fun commitDetailsPanel() {
        val selectedNode = relationTree.selectedNode
        if (selectedNode != null)
            itemPanel.apply()
    }

    companion object {
        const val EMPTY = "empty"
        const val PANEL = "panel"
    }

    /**
     * nodeStateWillChange runs before a checkbox toggles and onNodeStateChanged after.
     * isTablesNodeWillChange records the tables group's prior checked state while the group itself
     * is toggled, and is null for single-relation toggles.
     */
    inner class ExEntityRelationTree : EntityRelationTree(project, { filterComponent.getFilter() }) {

        var isTablesNodeWillChange: Boolean? = null

        override fun onNodeStateChanged(relationNode: CheckedTreeNode?) {
            // The reset is deferred so that the per-relation callbacks from the same group toggle
            // still see the recorded state.
            if (relationNode == tablesNode)
                ApplicationManager.getApplication().invokeLater {
                    isTablesNodeWillChange = null
                }

            if (relationNode !is RelationNode) return

            // When the group goes from unchecked to checked (recorded false), each child's columns
            // are all checked, associations included.
            selectColumnNodes(relationNode, isTablesNodeWillChange == false)

            val dbColumnsTable = itemPanel.dbColumnsTable
            dbColumnsTable.nodeStructureChanged(dbColumnsTable.columnsNode)
        }

        override fun nodeStateWillChange(relationNode: CheckedTreeNode?) {
            // Records the group's state before it flips.
            if (relationNode == tablesNode) {
                isTablesNodeWillChange = relationNode?.isChecked
            }

            // when a checked relation is about to be unchecked, look for checked columns of other relations referencing it
            if (relationNode is RelationNode && relationNode.isChecked && isTablesNodeWillChange == null) {
                val foundColumnRelationUsages = findColumnRelationUsages(relationNode)
                if (foundColumnRelationUsages.isEmpty()) {
                    return
                }

                // Each usage becomes an HTML list item "relation#column", and the items are joined
                // with spaces into the warning message.
                val liItems = foundColumnRelationUsages.joinToString(separator = " ") { "<li>${it.first.relation.name}#${it.second.attribute.column}</li>" }
                val msg = EntityResourceBundle.message("unselect.table.has.usages", relationNode.relation.name, liItems)
                val title = EntityResourceBundle.message("usages.detected")
                // The buttons are unselect and Cancel, and Cancel (index 1) is the default.
                val result = Messages.showDialog(project, msg,
                        title, arrayOf(EntityResourceBundle.message("unselect.columns"), CommonBundle.getCancelButtonText()), 1,
                        Messages.getWarningIcon())

                // Index 0 unchecks the referencing columns and lets the change continue. Any other
                // answer throws ProcessCanceledException out of the callback.
                if (result == 0) {  // unselect
                    foundColumnRelationUsages.forEach {
                        it.second.isChecked = false
                    }
                } else {
                    throw ProcessCanceledException()
                }
            }
        }
    }
}
