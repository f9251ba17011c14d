/*
 * Provides a table cell editor that lets the user pick an attribute mapping type for a database
 * column row from a combo box, and rewrites that column's Java type to match the choice. When
 * editing starts, getTableCellEditorComponent resolves the row's column node from a DbColumnsTable
 * and fills the combo with choices built by getItems. The choices depend on the column's
 * cardinality, mapping type and join columns, limited to what the entity kind supports. Each
 * selection change runs updateJavaTypeValue on the node held in the dbColumn field, then repaints
 * the stored table.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EnumType
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.PopupMenuListenerAdapter
import java.awt.Component
import javax.swing.DefaultCellEditor
import javax.swing.JComboBox
import javax.swing.JTable
import javax.swing.event.PopupMenuEvent

/**
 * entityPackageName becomes the package prefix of generated enum class names; entityType decides
 * which mapping types are offered at all.
 */
open class MappingTypeTableCellEditor(
    val entityPackageName: String,
    val entityType: DomainEntityType
) : DefaultCellEditor(JComboBox<AttrMappingType>(CollectionComboBoxModel(emptyList()))) {

    protected val comboBox = component as JComboBox<AttrMappingType>
    /**
     * Node whose Java type updateJavaTypeValue rewrites; while it is null, selection changes have
     * no effect.
     */
    var dbColumn: DbColumnTreeNode? = null
    var table: JTable? = null

    init {
        // Hiding or canceling the popup ends the edit, so the editor does not stay open after the
        // list closes.
        comboBox.addPopupMenuListener(object : PopupMenuListenerAdapter() {
            override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {
                cancelCellEditing()
            }

            override fun popupMenuCanceled(e: PopupMenuEvent) {
                cancelCellEditing()
            }
        })
        comboBox.addActionListener { updateJavaTypeValue() }
    }

    protected open fun updateJavaTypeValue() {
        val dbColumn = dbColumn ?: return
        val key = dbColumn.attribute
        val prevType = dbColumn.attrMappingType
        val type = comboBox.selectedItem as? AttrMappingType ?: return
        if (prevType == type) return

        val valueAttributeType = key.type
        // The Java type is recomputed only when a previous type exists and the change is not
        // between two association types, so switching ManyToOne to OneToOne keeps the current Java
        // type.
        if (prevType != null && (!prevType.isAssociation || !type.isAssociation)) {
            // For Basic, an entity maps to its id attribute's type (null without an id), an enum
            // to Integer when stored as ORDINAL and to String otherwise.
            val newJavaType = if (type == AttrMappingType.Basic) {
                if (valueAttributeType is Entity) {
                    valueAttributeType.idAttributeOrNull?.type?.fqn
                } else if (valueAttributeType is EnumType) {
                    if (key.enumType == EntityAttribute.EnumType.ORDINAL) {
                        Datatypes.BasicDatatype.Integer.fqn
                    } else {
                        Datatypes.BasicDatatype.String.fqn
                    }
                } else {
                    valueAttributeType.fqn
                }
            } else if (type == AttrMappingType.Enum) {
                // Example: name "status" gives "StatusType", while "orderType" stays "OrderType",
                // both prefixed with the entity package.
                val name = StringUtil.capitalize(key.name)
                val enumClassName = if (name.endsWith("Type")) name else "${name}Type"
                "$entityPackageName.$enumClassName"
            } else {
                // Only a to-one type over an entity keeps the entity's type; every other case
                // clears the Java type.
                if (type.isToOne && valueAttributeType is Entity) {
                    valueAttributeType.fqn
                } else {
                    null
                }
            }
            dbColumn.javaType = newJavaType
            table?.updateUI()
        }
    }

    override fun getTableCellEditorComponent(
        table: JTable?,
        value: Any?,
        isSelected: Boolean,
        row: Int,
        column: Int
    ): Component {
        // Only rows of a DbColumnsTable resolve to a node; otherwise the combo keeps its previous
        // model and selection.
        val dbColumn = (table as? DbColumnsTable)?.getDbColumn(row)
        return if (dbColumn != null) {
            this.table = table
            val items = getItems(dbColumn)
            comboBox.model = CollectionComboBoxModel(items)
            // A null cell value selects the first choice, or nothing when the list is empty.
            comboBox.selectedItem = value ?: items.firstOrNull()
            comboBox
        } else {
            comboBox
        }
    }

    protected open fun getItems(selectedColumn: DbColumnTreeNode): List<AttrMappingType> {
        val key = selectedColumn.attribute
        val mappingType = key.mappingType
        val cardinality = key.cardinality
        val joinColumnsHolder = key.additionalProperties["joinColumns"]
        val availableByEntityType = AttrMappingType.getTypes(entityType)

        // These two cases bypass the base list but are already drawn from the types the entity
        // kind supports.
        return if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) {
            availableByEntityType.filter { it.isManyToMany }
        } else if (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE && joinColumnsHolder != null) {
            availableByEntityType.filter { it.isOneToOne }
        } else {
            val base = when (mappingType) {
                EntityAttribute.MappingType.ASSOCIATION -> {
                    // Without join columns, Basic is offered unless the key is a MapsId key,
                    // followed by the reference and to-one choices.
                    if (joinColumnsHolder == null) {
                        buildList {
                            if (!key.isMapsId()) {
                                add(AttrMappingType.Basic)
                            }
                            add(AttrMappingType.AggregateReference)
                            add(AttrMappingType.ManyToOne)
                            add(AttrMappingType.OneToOne)
                            add(AttrMappingType.Todo)
                        }
                    } else if (selectedColumn.hasRelatedAttr && entityType != DomainEntityType.JDBC) {
                        // the current mapping type is the only choice
                        listOfNotNull(selectedColumn.attrMappingType)
                    } else {
                        availableByEntityType.filter { it.isOneToMany || it.isOneToOne }
                    }
                }

                else -> {
                    // Basic is always offered; an id column gets nothing else.
                    buildList {
                        add(AttrMappingType.Basic)
                        if (!key.isId()) {
                            val attrType = key.type
                            if (attrType.isPotentialEnumType()) {
                                add(AttrMappingType.Enum)
                            }
                            add(AttrMappingType.Todo)
                        }
                    }
                }
            }
            // Drops any choice the entity kind does not support, so the result is always a subset
            // of getTypes(entityType).
            base.filter { availableByEntityType.contains(it) }
        }
    }

    /**
     * Only basic datatypes that isSame matches against one of the listed types count as possible
     * enum storage.
     */
    private fun Datatype.isPotentialEnumType(): Boolean {
        if (this !is Datatypes.BasicDatatype) return false
        return this.isSame(arrayOf(
            Datatypes.BasicDatatype.String,
            Datatypes.BasicDatatype.Short,
            Datatypes.BasicDatatype.Locale,
            Datatypes.BasicDatatype.Integer,
            Datatypes.BasicDatatype.Long,
            Datatypes.BasicDatatype.BigInteger,
        ))
    }
}
