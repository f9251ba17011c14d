/*
 * Shows a checkable table of a database table's columns, each with a value type and a value, and
 * computes the text to put out for each column. `prepareData` loads the attributes and turns them
 * into `TableAttribute` rows in `model`. The renderer and `getCorrectValue` both derive a missing
 * value through `getValueForRenderer`, which looks at `allAttributes`, the database type chosen in
 * `dbTypeField` and that type's mapping defaults. Editing a row's type or value checks that row.
 * Choosing another database type retypes the first generated-id row. `uuidValues` holds one
 * generated UUID per column name, so the shown value and the returned value match.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampintellij.ui.ptable.GroupRenderer
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.db.ddl.DbMappingSettings
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.db.ddl.PossiblyPkTableEntityAttribute
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.TableAttribute
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ItemEvent
import java.util.UUID
import javax.swing.DefaultCellEditor
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.event.CellEditorListener
import javax.swing.event.ChangeEvent
import liquibase.ext.intellij.snapshot.SequenceSnapshotGenerator

/**
 * `trackId` decides two things: whether id and possible-primary-key columns are listed, and
 * whether `Sequence` can be offered as a type.
 */
class AttributeValuesTable(
        val project: Project,
        val dbTypeField: DbTypeField,
        private val trackId: Boolean
) : JPanel(BorderLayout()) {

    /**
     * Keyed by physical column name. It is filled only by `getUuid` and never cleared, not even by
     * `prepareData`, so a column name seen earlier keeps its UUID.
     */
    private val uuidValues: MutableMap<String, String> = mutableMapOf()

    /**
     * Replaced on each `prepareData`. Every lookup by physical column name (listener, renderer,
     * defaults) searches this list, not the model rows.
     */
    var allAttributes: List<EntityAttribute> = emptyList()

    /**
     * Only read by `generateSequenceValue` to build a per-entity sequence name.
     */
    var entityTableName: String? = null

    /**
     * The column order built here must match the `COLUMN_*` constants in the companion object,
     * since every table access uses those indices.
     */
    val model: JpbAbstractTableModel<TableAttribute> = object : JpbAbstractTableModel<TableAttribute>(mutableListOf()) {
        init {
            init()
        }

        override fun createColumnMetaInfo(): List<ColumnMetaInfo<TableAttribute, *>> {
            val result = mutableListOf<ColumnMetaInfo<TableAttribute, *>>()

            // Checkbox column with no header, stored as primitive boolean; it marks which columns
            // take part.
            result += EditableColumnMetaInfo(
                    null,
                    { it.selected },
                    { attribute, value -> attribute.selected = value },
                    java.lang.Boolean.TYPE
            )
            result += ColumnMetaInfo("Name", { it.name }, String::class.java)
            result += EditableColumnMetaInfo(
                    "Type",
                    { it.type },
                    { attribute, value -> attribute.type = value },
                    ValueType::class.java
            )
            result += EditableColumnMetaInfo(
                    "Value",
                    { it.value },
                    { attribute, value -> attribute.value = value },
                    String::class.java
            )

            return result
        }

        // A row whose type is `Null` has a locked value cell. This reads through `table`, so it
        // relies on the lazy table already existing, which it does once the table asks.
        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
            if (table.getValueAt(rowIndex, COLUMN_TYPE) == AttributeValuesTable.ValueType.Null) {
                if (columnIndex == COLUMN_VALUE) return false
            }
            return super.isCellEditable(rowIndex, columnIndex)
        }
    }

    /**
     * Lazy because the model's `isCellEditable` refers to `table`, and the panel's init block
     * needs the table built from the already created model.
     */
    val table: JBTable by lazy {
        JBTable(model).apply {
            rowHeight = JBUI.scale(32)
            visibleRowCount = JBUI.scale(8)
        }
    }

    init {
        listOf(COLUMN_NAME, COLUMN_TYPE, COLUMN_VALUE).forEach {
            table.columnModel.getColumn(it).cellRenderer = ColumnValueCellRenderer()
        }
        // The lambda runs each time the combo box opens. The offered types therefore follow the
        // current database type and attributes.
        table.columnModel.getColumn(COLUMN_TYPE).cellEditor = ComboBoxEditor { getValueTypesForComboBox() }

        table.columnModel.getColumn(COLUMN_VALUE).cellEditor = DefaultCellEditor(JTextField()).apply {
            clickCountToStart = 1
        }

        // Finishing a type edit checks the row. It uses `selectedRow`, so it assumes the edited
        // row is the selected one.
        table.columnModel.getColumn(COLUMN_TYPE).cellEditor.addCellEditorListener(object : CellEditorListener {
            override fun editingStopped(e: ChangeEvent) {
                if (!(table.getValueAt(table.selectedRow, COLUMN_SELECTED) as Boolean)) {
                    table.setValueAt(true, table.selectedRow, COLUMN_SELECTED)
                }
            }

            override fun editingCanceled(e: ChangeEvent) {}
        })

        // Same rule for the value column: typing a value includes the column.
        table.columnModel.getColumn(COLUMN_VALUE).cellEditor.addCellEditorListener(object : CellEditorListener {
            override fun editingStopped(e: ChangeEvent) {
                if (!(table.getValueAt(table.selectedRow, COLUMN_SELECTED) as Boolean)) {
                    table.setValueAt(true, table.selectedRow, COLUMN_SELECTED)
                }
            }

            override fun editingCanceled(e: ChangeEvent) {}
        })

        table.columnModel.getColumn(COLUMN_SELECTED).let {
            it.cellEditor = JBTable.createBooleanEditor()
            it.cellRenderer = BooleanTableCellRenderer()
            // 30 pixels, enough for the checkbox only.
            it.maxWidth = 30
        }

        preferredSize = Dimension(500, 210)
        minimumSize = preferredSize
        add(JBScrollPane(table), BorderLayout.CENTER)

        // Selecting an item fires both a DESELECTED and a SELECTED event; skipping DESELECTED
        // makes the work run once per change.
        dbTypeField.addItemListener { event ->
            if (event.stateChange == ItemEvent.DESELECTED) return@addItemListener
            model.data.forEach { attribute ->
                val entityAttribute = allAttributes.firstOrNull {
                    !it.column.isNullOrBlank() && PhysicalNamingStrategy.getInstance(project).toColumnName(it.column!!) == attribute.name
                }
                // Only the first row matching a sequence/auto-strategy id is retyped, because the
                // lambda returns after it. Other rows keep their types.
                if (entityAttribute != null && entityAttribute.isIdWithSequenceOrAutoStrategy()) {
                    val indexOfModel = model.data.indexOf(attribute)
                    val datatype = getDatatype(entityAttribute) as? Datatypes.BasicDatatype
                    // Same choice as in `getMandatoryAndOtherAttributes`: `Sequence` unless the
                    // database is MySQL or the id is a UUID, which fall back to the datatype's own
                    // value type.
                    val valueType = if (isMySql().not() && datatype != Datatypes.BasicDatatype.UUID) {
                        AttributeValuesTable.ValueType.Sequence
                    } else {
                        getValueType(datatype)
                    }
                    table.setValueAt(valueType, indexOfModel, COLUMN_TYPE)
                    return@addItemListener
                }
            }
        }
    }

    /**
     * An entity gives its own attributes for the selected database type. With no entity, the name
     * is treated as a join or collection table.
     */
    fun prepareData(entity: Entity?, tableName: String) {
        clearTable()
        val generatorManager = LiquibaseGeneratorManager.getInstance(project)
        allAttributes = if (entity != null)
            generatorManager.getTableAttributes(entity, dbTypeField.selectedItemTyped)
        else
            generatorManager.getJoinOrCollectionTableAttributes(tableName, true)
        entityTableName = tableName

        model.setData(getMandatoryAndOtherAttributes())
    }

    private fun clearTable() {
        // Dropping any open editor first keeps an unfinished edit from being written into the new
        // rows.
        table.removeEditor()
        table.clearSelection()
        model.setData(setOf())
    }

    private fun getMandatoryAndOtherAttributes(): Set<TableAttribute> {
        if (allAttributes.isEmpty()) return setOf()
        // The list is sorted ascending on `!isMandatory`, so mandatory attributes (false) come
        // first. For example, [optional A, mandatory B] becomes [B, A]. The final `toSet` keeps
        // only distinct rows.
        table.requestFocus()

        return getAllAttributesByFilter()
                .sortedBy { !it.isMandatory }
                .mapNotNull {
                    // Attributes without a column name get no row, because rows are matched back
                    // to attributes only by physical column name.
                    if (it.column.isNullOrBlank()) return@mapNotNull null
                    val column = PhysicalNamingStrategy.getInstance(project).toColumnName(it.column!!)
                    val datatype = getDatatype(it) as? Datatypes.BasicDatatype
                    val valueType = if (it.isIdWithSequenceOrAutoStrategy()) {
                        if (isMySql() || datatype == Datatypes.BasicDatatype.UUID) {
                            getValueType(datatype)
                        } else {
                            AttributeValuesTable.ValueType.Sequence
                        }
                    } else {
                        getValueType(datatype)
                    }
                    // A row starts checked only if its attribute is mandatory. With `trackId`,
                    // generated ids are the exception: sequence/auto or IDENTITY ids always start
                    // unchecked.
                    TableAttribute(
                            selected = if (trackId && (it.isIdWithSequenceOrAutoStrategy() || it.generatedStrategy == EntityAttribute.GeneratedStrategy.IDENTITY)) {
                                // generated id attributes are left unselected
                                false
                            } else {
                                it.isMandatory
                            },
                            name = column!!,
                            type = valueType,
                            value = null)
                }.toSet()
    }

    /**
     * Typed input is returned XML-escaped, for example `a<b` becomes `a&lt;b`. Otherwise the
     * computed default is used, with the quoted literals `''` and `' '` turned into an empty
     * string and a space. A null default comes out as the text "null", via `toString`.
     */
    fun getCorrectValue(nameColumn: String, type: ValueType, inputValue: String?): String {
        if (inputValue != null && inputValue.isNotEmpty()) {
            return StringUtil.escapeXmlEntities(inputValue)
        }
        val value = getValueForRenderer(nameColumn, type, inputValue)
        return when (value) {
            "''" -> ""
            "' '" -> " "
            else -> value.toString()
        }
    }

    /**
     * The checks run in order. A relation uses the target entity's id type. An enum becomes
     * Integer if ORDINAL and String otherwise. A converter uses its database type. A primitive is
     * boxed. Any string type becomes String and any number type becomes Integer. Anything else
     * keeps the declared type.
     */
    private fun getDatatype(attribute: EntityAttribute): Datatype {
        val type = attribute.type
        val converter = attribute.converter
        return when {
            type is Entity -> type.idAttribute.type
            attribute.isEnum -> if (attribute.enumType == EntityAttribute.EnumType.ORDINAL)
                Datatypes.BasicDatatype.Integer else Datatypes.BasicDatatype.String
            converter is JpaConverterModel -> Datatypes.BasicDatatype.getInstance(converter.dbTypeFqn!!)
            type is Datatypes.BasicDatatype && type.isPrimitive -> Datatypes.BasicDatatype.PRIMITIVE_TO_BOXED.getValue(type)
            type is Datatypes.BasicDatatype && type.isString -> Datatypes.BasicDatatype.String
            type is Datatypes.BasicDatatype && type.isNumber -> Datatypes.BasicDatatype.Integer
            else -> type
        }
    }

    /**
     * UUID maps to `String`. Null or any type not matched here maps to `Null`, which locks the
     * value cell.
     */
    private fun getValueType(datatype: Datatypes.BasicDatatype?): ValueType {
        return when {
            datatype == null -> ValueType.Null
            datatype == Datatypes.BasicDatatype.Boolean -> ValueType.Boolean
            datatype.isString || datatype == Datatypes.BasicDatatype.UUID -> ValueType.String
            datatype.isNumber -> ValueType.Numeric
            datatype.isDate -> ValueType.Date
            else -> ValueType.Null
        }
    }

    /**
     * Returns null when nothing is loaded, the type is `Null`, or no attribute or database type is
     * found. Non-empty input is shown as is; only a blank cell gets a computed value.
     */
    private fun getValueForRenderer(nameColumn: String, selectedType: AttributeValuesTable.ValueType, inputValue: Any?): String? {
        if (allAttributes.isEmpty() || selectedType == AttributeValuesTable.ValueType.Null) return null
        if (inputValue != null && inputValue != "") return inputValue.toString()

        val entityAttribute = allAttributes.firstOrNull {
            !it.column.isNullOrBlank() && PhysicalNamingStrategy.getInstance(project).toColumnName(it.column!!) == nameColumn
        } ?: return null
        val dbType = dbTypeField.selectedItemTyped ?: return null
        val defaultValues = DbMappingSettings.getInstance(dbType, project).defaultValues
        // A sequence/auto id set to `Sequence` shows a sequence name, except on MySQL.
        if (isMySql().not() && entityAttribute.isIdWithSequenceOrAutoStrategy() && selectedType == AttributeValuesTable.ValueType.Sequence) {
            return generateSequenceValue(entityAttribute)
        }

        // Read as (non-UUID id) or possible primary key. Such columns get a placeholder comment
        // instead of a guessed value.
        if (entityAttribute.isId && entityAttribute.type != Datatypes.BasicDatatype.UUID
                || entityAttribute is PossiblyPkTableEntityAttribute) {
            return "/* put $nameColumn here */"
        }
        val attributeType = getDatatype(entityAttribute)
        // A UUID column kept as `String` gets a stable generated UUID.
        if (attributeType == Datatypes.BasicDatatype.UUID && selectedType == AttributeValuesTable.ValueType.String) {
            return getUuid(nameColumn, dbType)
        }

        // With no converter, the default for the declared type is tried first. Otherwise the
        // normalized type from `getDatatype` is used, for example `int` falls back to Integer.
        val defaultValue = if (entityAttribute.type is Datatypes.BasicDatatype && entityAttribute.converter == null
                && defaultValues.containsKey(entityAttribute.type as Datatypes.BasicDatatype)) {
            defaultValues[entityAttribute.type as Datatypes.BasicDatatype]
        } else if (defaultValues.containsKey(attributeType)) {
            defaultValues[attributeType]
        } else null

        // If the user picked a type other than the attribute's natural one and that type has a
        // datatype, the default for the picked type is used. `getValue` needs `defaultValues` to
        // hold that key.
        return if (selectedType != getValueType(attributeType as? Datatypes.BasicDatatype)
                && selectedType.datatype != null) {
            defaultValues.getValue(selectedType.datatype) as String?
        } else {
            defaultValue
        }
    }

    /**
     * An explicit generator name wins. Next comes `<physical table name>_seq` under the per-entity
     * strategy, then the Hibernate default name, then `seq_gen`.
     */
    private fun generateSequenceValue(entityAttribute: EntityAttribute): String {
        val name = entityAttribute.sequenceOrTableGeneratorName
        return when {
            name?.isNotEmpty() == true -> name
            SequenceSnapshotGenerator.SequenceGeneratorFactory.isSequencePerEntityStrategy(project) ->
                "${PhysicalNamingStrategy.getInstance(project).toTableName(entityTableName)}_seq"
            HProjectUtils.isHibernateProject(project) -> "hibernate_sequence"
            else -> "seq_gen"
        }
    }

    /**
     * The UUID is created on first use for a column and reused afterwards. Repaints and
     * `getCorrectValue` therefore see the same value.
     */
    private fun getUuid(nameColumn: String, dbType: DbType): String {
        if (uuidValues.containsKey(nameColumn)) {
            val value = uuidValues[nameColumn] as String
            return getCorrectUuid(dbType, value)
        }
        val value = UUID.randomUUID().toString()
        uuidValues[nameColumn] = value
        return getCorrectUuid(dbType, value)
    }

    /**
     * A tooltip is set only when the full text is wider than the column; otherwise null clears it.
     */
    private fun getTooltipText(table: JTable, column: Int, text: String): String? {
        val columnWidth = table.columnModel.getColumn(column).width
        val fontMetrics = table.getFontMetrics(table.font)
        if (fontMetrics.stringWidth(text) > columnWidth) return text
        return null
    }

    /**
     * Unchecked rows are drawn grayed. The value column shows the computed value, so a blank cell
     * displays the default that will be used.
     */
    inner class ColumnValueCellRenderer : ColoredTableCellRenderer() {
        override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
            // Rows whose checkbox cell is not a Boolean are left empty.
            val isSelected = table.getValueAt(row, COLUMN_SELECTED) as? Boolean ?: return
            val textAttrs = SimpleTextAttributes.GRAYED_ATTRIBUTES
            when (column) {
                COLUMN_NAME, COLUMN_TYPE -> {
                    if (!isSelected) append(value.toString(), textAttrs) else append(value.toString())
                }
                COLUMN_VALUE -> {
                    val nameColumn = table.getValueAt(row, COLUMN_NAME)
                    val type = table.getValueAt(row, COLUMN_TYPE)
                    if (nameColumn is String && type is ValueType) {
                        // A null result is drawn as the text "null".
                        val valueForRenderer = getValueForRenderer(nameColumn, type, value).toString()
                        val abbreviatedText = GroupRenderer.getAbbreviatedText(table, column, valueForRenderer, null)
                        toolTipText = getTooltipText(table, column, valueForRenderer)

                        if (!isSelected) append(abbreviatedText, textAttrs) else append(abbreviatedText)
                    }
                }
            }
        }
    }

    private fun getCorrectUuid(dbType: DbType, uuid: String): String {
        return when (dbType) {
            // Oracle gets the UUID without hyphens, so 36 characters become 32.
            DbType.ORACLE, DbType.ORACLE_SID -> uuid.replace("-", "")
            else -> uuid
        }
    }

    private fun EntityAttribute.isIdWithSequenceOrAutoStrategy(): Boolean {
        return EntityUtil.isIdAttrWithSequenceOrAutoStrategy(this, project)
    }

    /**
     * `Sequence` is offered only when ids are tracked, the database is not MySQL, and at least one
     * attribute is a sequence/auto-strategy id.
     */
    private fun getValueTypesForComboBox() : Set<ValueType> {
        val allItems = ValueType.values().toSet()
        return if (!trackId || isMySql() ||
                allAttributes.none { attr -> attr.isIdWithSequenceOrAutoStrategy() }) {
            allItems - ValueType.Sequence
        } else {
            allItems
        }
    }

    /**
     * No selected database type counts as not MySQL.
     */
    private fun isMySql() = dbTypeField.selectedItemTyped.let { it == DbType.MYSQL || it == DbType.MYSQL_51 }

    /**
     * Without `trackId`, id attributes and possible primary keys are left out entirely.
     */
    private fun getAllAttributesByFilter(): List<EntityAttribute> = if (trackId) {
        allAttributes
    } else {
        allAttributes.filter { !it.isId && it !is PossiblyPkTableEntityAttribute }
    }

    companion object {
        private const val COLUMN_SELECTED = 0
        private const val COLUMN_NAME = 1
        private const val COLUMN_TYPE = 2
        private const val COLUMN_VALUE = 3
    }

    /**
     * `attrName` names the value attribute used for a column of this type. `datatype` picks the
     * default in `getValueForRenderer`; `Null`, `Computed` and `Sequence` have none, so they never
     * use the picked-type default.
     */
    enum class ValueType(val attrName: String, val datatype: Datatypes.BasicDatatype? = null) {
        Null("value"),
        String("value", Datatypes.BasicDatatype.String),
        Numeric("valueNumeric", Datatypes.BasicDatatype.Integer),
        Date("valueDate", Datatypes.BasicDatatype.Date),
        Boolean("valueBoolean", Datatypes.BasicDatatype.Boolean),
        Computed("valueComputed"),
        Sequence("valueSequenceNext")
    }

}
