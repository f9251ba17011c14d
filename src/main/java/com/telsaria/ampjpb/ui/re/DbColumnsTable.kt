package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.ui.re.bulk.RelationPanel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.CheckboxTreeTable
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeColumnInfo
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import javax.swing.ListSelectionModel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * The default columns are the tree column followed by the attribute, mapping type and Java type
 * editors; updateColumnSizes assumes this order by index.
 */
open class DbColumnsTable(
    val project: Project,
    entityPackageName: String,
    contextElement: PsiElement,
    relationPanel: RelationPanel? = null,
    private val isAbilityToEditAssociation: Boolean = true,
    columns: Array<ColumnInfo<*, *>> = arrayOf(
        TreeColumnInfo("Column/Reference Name"),
        AttributeInfo(project, relationPanel),
        MappingTypeInfo(entityPackageName, DomainEntityType.JPA),
        JavaTypeInfo(project, contextElement, isAbilityToEditAssociation)
    )
) : CheckboxTreeTable(CheckedTreeNode(), DbColumnsCheckboxTreeCellRenderer(), columns) {

    // ColumnsNode #####################################################################################################

    val migratedColumnsNode = ReverseEngineeringTreeNode(EntityResourceBundle.message("mapped.columns")).apply {
        // Only the mapped group is created disabled; the other two groups keep their defaults.
        this.isEnabled = false
    }

    val columnsNode = ReverseEngineeringTreeNode(COLUMNS_NODE_NAME)

    val referencesNode = ReverseEngineeringTreeNode(REFERENCES_NODE_NAME)

    //#GETTERS #########################################################################################################

    val treeTableModel: ListTreeTableModelOnColumns
        get() = this.tableModel as ListTreeTableModelOnColumns
    /**
     * The root is the CheckedTreeNode passed to the superclass constructor, so the cast holds for
     * this model.
     */
    private val rootNode: DefaultMutableTreeNode
        get() = this.treeTableModel.root as DefaultMutableTreeNode

    //# INIT #############################################################################################################

    init {
        // The init block runs after the three group properties above are initialized, so
        // initDefaultMutableTreeNode can add them; an override in a subclass still runs before
        // that subclass's own properties are set.
        this.emptyText.setText(EntityResourceBundle.message("no.columns.for.reverse.engineering"))
        this.tableHeader.reorderingAllowed = false
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        this.minimumSize = Dimension(500, 200)
        // JBUI.scale adapts the 28 pixel row height to the screen scale.
        this.rowHeight = JBUI.scale(28)
        this.rootNode.initDefaultMutableTreeNode()
    }

    /**
     * Adds the groups in their fixed order: mapped columns, new columns, references.
     */
    protected open fun DefaultMutableTreeNode.initDefaultMutableTreeNode() {
        add(migratedColumnsNode)
        add(columnsNode)
        add(referencesNode)
    }

    //# ROW GETTERS ######################################################################################################

    private fun getRowValue(row: Int): Any? {
        // getPathForRow gives null for a row outside the visible range, which makes both row
        // getters return null.
        val path: TreePath? = this.tree.getPathForRow(row)
        return path?.lastPathComponent
    }

    fun getDbColumn(rowIndex: Int): DbColumnTreeNode? {
        // Group rows are not DbColumnTreeNode, so the safe cast returns null for them.
        return getRowValue(rowIndex) as? DbColumnTreeNode
    }

    val dbColumns: List<DbColumnTreeNode>
        get() =
            this.treeTableModel.items.filterIsInstance<DbColumnTreeNode>()

    //# CLEAR ############################################################################################################

    fun clearAllNodes() {
        // Removes the group nodes as well; setRootColumns appends a group again once it is no
        // longer a child of the root.
        this.rootNode.removeAllChildren()
    }

    //# UPDATE ###########################################################################################################

    fun updateColumnSizes() {
        // Index 0 to 3 match the default column order; any further column keeps its current width.
        for (i in 0 until columnCount) {
            val column = columnModel.getColumn(i)
            column.preferredWidth = when (i) {
                0 -> 300 // Column Name
                1 -> 150 // Attr. Name
                2 -> 150 // Mapping Type
                3 -> 300 // Java Type
                else -> column.preferredWidth
            }
        }
    }

    //# EXPAND ###########################################################

    private fun getExpandedRootNodeStates(): Map<DefaultMutableTreeNode, Boolean> =
        mapOf(
            migratedColumnsNode to isExpanded(migratedColumnsNode),
            columnsNode to isExpanded(columnsNode),
            referencesNode to isExpanded(referencesNode),
        )

    /**
     * Only true entries act, so this expands nodes but never collapses any.
     */
    private fun expandNodeByStates(states: Map<DefaultMutableTreeNode, Boolean>) {
        states.forEach { (node, state) ->
            if (state) expandNode(node)
        }
    }

    fun expandNode(node: DefaultMutableTreeNode) {
        tree.expandPath(TreePath(node.path))
    }

    private fun isExpanded(node: DefaultMutableTreeNode): Boolean = tree.isExpanded(TreePath(node.path))

    //# NODE ###########################################################

    protected open fun setRootColumns(node: ReverseEngineeringTreeNode, columnNodes: List<DbColumnTreeNode>, isVisibleIfEmpty: Boolean = true) {
        // A missing group is appended at the end, so a group that was removed earlier can come
        // back after references instead of in its first place.
        if (!(rootNode.children().toList() as List<*>).contains(node)) {
            this.rootNode.add(node)
        }
        node.removeAllChildren()
        val todoNodes = mutableListOf<DbColumnTreeNode>()
        columnNodes.forEach { columnNode ->
            if (columnNode.attrMappingType == AttrMappingType.Todo) {
                todoNodes.add(columnNode)
            } else {
                node.add(columnNode)
            }
            columnNode.isAbilityToEditAssociation = this.isAbilityToEditAssociation
        }

        todoNodes.forEach { columnNode -> node.add(columnNode) }

        // An empty group is removed only when isVisibleIfEmpty is false; initDbColumns passes true
        // for the new columns group, so that group stays even when empty.
        if (columnNodes.isEmpty() && !isVisibleIfEmpty) {
            this.rootNode.remove(node)
        }
    }

    fun initDbColumns(store: DbColumnNodesStore) {
        // Expansion is read before reload, which fires a structure change for the whole tree, and
        // is applied again afterwards.
        val expandedRootStates = getExpandedRootNodeStates()
        setRootColumns(this.migratedColumnsNode, store.migratedColumnNodes, false)
        setRootColumns(this.columnsNode, store.newColumnNodes)
        setRootColumns(this.referencesNode, store.referenceColumns, false)
        this.treeTableModel.reload()

        val newExpandedStates: MutableMap<DefaultMutableTreeNode, Boolean> = mutableMapOf()
        newExpandedStates.putAll(expandedRootStates)

        // With no new columns, the columns group is unchecked and references is expanded even if
        // it was collapsed before.
        if (store.newColumnNodes.isEmpty()) {
            this.columnsNode.setChecked(false)
            newExpandedStates[this.referencesNode] = true
        }
        expandNodeByStates(newExpandedStates)
    }

    /**
     * Notifies the model's listeners after nodes were changed directly, which the tree does not
     * pick up by itself.
     */
    fun nodeStructureChanged(node: DefaultMutableTreeNode) {
        (this.treeTableModel as DefaultTreeModel).nodeStructureChanged(node)
    }

    /**
     * Shows or hides a group by attaching or detaching it; the model is not notified here, so
     * callers follow up with nodeStructureChanged or a reload.
     */
    fun setVisibleRootNode(node: ReverseEngineeringTreeNode, isVisible: Boolean) {
        val parentNode = node.getParent()
        if (isVisible) {
            if (parentNode == null) {
                // A group made visible again always goes first under the root, whichever group it
                // is.
                this.rootNode.insert(node, 0)
            }
        } else {
            parentNode?.let { node.removeFromParent() }
        }
    }

    companion object {

        /**
         * Each list is one group of datatypes; Blob appears in both the text group and the byte
         * array group, so a type may belong to more than one group.
         */
        val convertibleBasicDatatype: Set<List<BasicDatatype>> = setOf(
            listOf(BasicDatatype.Boolean, BasicDatatype.PBoolean),
            listOf(
                BasicDatatype.String, BasicDatatype.Clob, BasicDatatype.NClob, BasicDatatype.Blob,
                BasicDatatype.CharacterArray, BasicDatatype.PCharArray, BasicDatatype.Url, BasicDatatype.Uri,
                BasicDatatype.Class, BasicDatatype.Locale, BasicDatatype.Currency, BasicDatatype.Character,
                BasicDatatype.PChar, BasicDatatype.TimeZone
            ),
            listOf(BasicDatatype.Double, BasicDatatype.Float, BasicDatatype.PDouble, BasicDatatype.PFloat),
            listOf(
                BasicDatatype.Long, BasicDatatype.Integer, BasicDatatype.Short, BasicDatatype.BigInteger,
                BasicDatatype.Byte, BasicDatatype.PLong, BasicDatatype.PInt, BasicDatatype.PShort, BasicDatatype.PByte
            ),
            listOf(BasicDatatype.ByteArray, BasicDatatype.Blob, BasicDatatype.PByteArray),
            listOf(BasicDatatype.BigDecimal),
            listOf(BasicDatatype.Duration),
            listOf(BasicDatatype.UUID),
            listOf(
                BasicDatatype.Instant, BasicDatatype.LocalDateTime, BasicDatatype.OffsetDateTime,
                BasicDatatype.ZonedDateTime, BasicDatatype.SqlTimestamp
            ),
            listOf(BasicDatatype.LocalDate, BasicDatatype.Date, BasicDatatype.Calendar, BasicDatatype.SqlDate),
            listOf(BasicDatatype.LocalTime, BasicDatatype.OffsetTime, BasicDatatype.SqlTime),
        )

        /**
         * Also used as the label of the new columns group node.
         */
        val COLUMNS_NODE_NAME = "Columns"
        val REFERENCES_NODE_NAME = "References"
    }
}
