/*
 * Builds a Liquibase palette dialog that adds column input below a table field and emits a
 * preconditions block checking that each chosen column exists. With manyColumns it uses a table
 * column names field; otherwise it uses one column field plus type, nullable and association
 * controls, and an embedded foreign key form whose rows appear only while association is ticked.
 * Editing the single column looks up the JPA entity mapped to the table and the attribute for that
 * column, then prefills type, nullability and foreign key fields. Subclasses plug in through
 * dbType, the before/after form hooks and doOnColumnsFieldChange.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.HasTextCompletionProvider
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.liquibase.JpaLiquibaseGenerationContext
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddForeignKeyConstraintDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.XmlElementFactory
import com.intellij.ui.TextAccessor
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent
import liquibase.structure.core.DataType

/**
 * manyColumns is fixed at construction and picks which set of fields exists, so every later branch
 * on it must match initColumnsFields.
 */
open class HasTableAndColumnsDialog(project: Project, dbChangeLog: DatabaseChangeLog,
                                    val manyColumns: Boolean = true) : HasTableDialog(project, dbChangeLog, true) {

    /**
     * Holds either a TableColumnNamesField or a single autocompletion field; later code casts it
     * to JComponent and TextAccessor, so both kinds must implement those.
     */
    protected lateinit var columnsField: HasTextCompletionProvider
    /**
     * Fields 36 to 39 are assigned only when manyColumns is false; reading them in multi-column
     * mode throws UninitializedPropertyAccessException.
     */
    protected lateinit var nullableField: JBCheckBox
    protected lateinit var associationField: JBCheckBox
    protected lateinit var columnTypeField: TextFieldWithAutoCompletionWithPopupButton
    protected lateinit var foreignKeyConstraintDialog: AddForeignKeyConstraintDialog

    /**
     * Order is fixed: parent fields first, so tableField exists before the column fields read it,
     * then the subclass hooks around the columns.
     */
    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        addFormComponentBeforeColumnsField(formBuilder)
        addColumnsFields(formBuilder)
        addFormComponentAfterColumnsField(formBuilder)
    }

    fun initColumnsFields() {
        if (manyColumns) {
            object : TableColumnNamesField(project) {
                /**
                 * Trimmed so surrounding spaces in the table field do not break column
                 * suggestions.
                 */
                override fun getTableName() = tableField.text.trim()
            }.also {
                it.field.addDocumentListener(object : DocumentListener {
                    override fun documentChanged(event: DocumentEvent) {
                        doOnColumnsFieldChange()
                    }
                })
                columnsField = it
            }
        } else {
            nullableField = JBCheckBox()
            // The sub-dialog gets this dialog's own tableField object, so its base table always
            // follows what the user types here.
            foreignKeyConstraintDialog = AddForeignKeyConstraintDialog(project, dbChangeLog).also {
                it.tableField = tableField
            }
            associationField = JBCheckBox().also {
                it.addItemListener {
                    // Shows or hides every foreign key row together, then resizes the dialog to
                    // fit.
                    foreignKeyConstraintDialog.rows.forEach {r -> r.isVisible = associationField.isSelected }
                    updateSizeDialog()
                }
            }
            columnTypeField = TextFieldWithAutoCompletionWithPopupButton(project)

            // The listeners below read columnsField only when an event fires, which happens after
            // the assignment at the end of this chain.
            TextFieldWithAutoCompletionWithPopupButton(project)
                .also {
                    it.field.addDocumentListener(object : DocumentListener {
                        override fun documentChanged(event: DocumentEvent) {
                            foreignKeyConstraintDialog.columnField.text = columnsField.text
                            dbType?.let { dbType ->
                                getLiquibaseDbType(dbType)?.let {
                                    columnTypeField.text = it.typeName
                                }
                            }
                            // Prefill runs only when the table maps to an entity and an attribute
                            // matches the column; otherwise the type, nullable and foreign key
                            // fields keep their current values.
                            getAttribute(dbType)?.second?.let {
                                nullableField.isSelected = !it.isMandatory
                                // Only a to-one cardinality counts as an association; a null
                                // cardinality gives false.
                                associationField.isSelected = it.cardinality?.isToOne ?: false
                                if (associationField.isSelected) {
                                    // The attribute's type is resolved to its entity, whose table
                                    // and id column become the referenced table and column; an id
                                    // without a column leaves that field null.
                                    val fqn = Fqn.ofFullName(it.type.fqn)
                                    fqn.toPsiClass(project)?.let { psiClass ->
                                        EntityUtil.toSpecificEntity(psiClass)?.let { entity ->
                                            entity.table?.let { table ->
                                                foreignKeyConstraintDialog.referencedTableField.text = table
                                                foreignKeyConstraintDialog.referencedColumnField.text = entity.idAttributeOrNull?.column
                                            }
                                        }
                                    }
                                    // A constraint name is generated only when a subclass supplies
                                    // dbType.
                                    dbType?.let { dbType ->
                                        foreignKeyConstraintDialog.constraintField.text = getForeignKeyName(dbType, tableField.text, columnsField.text, it)
                                    }
                                } else {
                                    // Clears the foreign key target so stale values from an
                                    // earlier column are not kept.
                                    foreignKeyConstraintDialog.referencedTableField.text = ""
                                    foreignKeyConstraintDialog.referencedColumnField.text = ""
                                    foreignKeyConstraintDialog.constraintField.text = ""
                                }
                            }
                            // Subclass hook runs after all prefill, so it sees the updated fields.
                            doOnColumnsFieldChange()
                        }
                    })
                    // Refresh column suggestions whenever the table name changes
                    tableField.field.addDocumentListener(object : DocumentListener {
                        override fun documentChanged(event: DocumentEvent) {
                            // The lookup runs through nonBlocking but is waited on synchronously,
                            // and its result is cast to a list of column names. No matching
                            // entity, or null attributes, gives an empty list; attributes without
                            // a ddlManipulationColumn are dropped.
                            val suitableColumns = nonBlocking {
                                val domainEntity = DomainEntitySearch.getInstance(project).findByTableName(tableField.text)
                                if (domainEntity != null) {
                                    LiquibaseGeneratorManager.getInstance(project)
                                        .getTableAttributes(domainEntity, null)
                                        ?.mapNotNull { attribute -> attribute.ddlManipulationColumn }
                                        ?: emptyList()
                                } else {
                                    emptyList()
                                }
                            }.executeSynchronously() as List<String>
                            // Here it is the single column field from the enclosing also, not the
                            // table field.
                            it.setAutoCompletionItems(suitableColumns)
                        }
                    })
                }.also {
                    columnsField = it
                }
        }
    }

    fun addColumnsFields(formBuilder: FormBuilder) {
        initColumnsFields()
        if (manyColumns) {
            formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("columns"), columnsField as JComponent)
            formBuilder.addTooltip(getColumnsTooltip())
        } else {
            formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("column"), columnsField as JComponent)
            formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("type"), columnTypeField)
            formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("nullable"), nullableField)
            formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("association"), associationField)
            // Foreign key rows start hidden; the association checkbox listener reveals them.
            foreignKeyConstraintDialog.addForeignKeyConstraintFields(formBuilder, false, true).forEach { it.isVisible = false }
        }
    }

    /**
     * Default tooltip for the multi-column field; subclasses may override it.
     */
    open fun getColumnsTooltip(): String = LiquibaseResourceBundle.message("columns.field.tooltip")

    /**
     * Empty hook; subclasses add fields above the column input here.
     */
    open fun addFormComponentBeforeColumnsField(formBuilder: FormBuilder) {

    }

    /**
     * Empty hook; subclasses add fields below the column input here.
     */
    open fun addFormComponentAfterColumnsField(formBuilder: FormBuilder) {

    }

    /**
     * Empty hook called after each edit of the column field.
     */
    open fun doOnColumnsFieldChange() {
    }

    /**
     * Collects parent errors, then requires a column value; foreign key fields are validated only
     * while association is ticked, because they are hidden otherwise.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        return mutableListOf<ValidationInfo>().apply {
            addAll(super.doValidateAll())
            if (manyColumns) {
                (columnsField as TextAccessor).validateRequiredField(LiquibaseResourceBundle.message("columns"))?.let { add(it) }
            } else {
                (columnsField as TextAccessor).validateRequiredField(LiquibaseResourceBundle.title("column.name"))?.let { add(it) }
                if (associationField.isSelected) {
                    addAll(foreignKeyConstraintDialog.validateForeignKeyConstraint())
                }
            }
        }
    }

    /**
     * Multi-column mode returns the selected list; single mode wraps the one text value in a list.
     */
    val selectedValues: List<String>
        get() = (columnsField as? TableColumnNamesField)?.selectedValuesList
            ?: listOf(columnsField.text)

    /**
     * Null by default, which turns off type lookup and foreign key name prefill in the column
     * listener.
     */
    protected open val dbType: DbType? get() = null

    /**
     * One columnExists tag per selected column, for example columns a and b on table t give two
     * tags, both naming table t.
     */
    override fun createPreconditions(): XmlBuilder =
            XmlBuilder.tag("preConditions") {
                for (columnName in selectedValues) {
                    subTag("columnExists", "tableName" to tableField.text,
                            "columnName" to columnName)
                }
            }

    /**
     * Only a LiquibaseColumnNamesCompletionProvider is updated: it gets a detached addColumn tag
     * carrying the trimmed table name, so it completes the columnName attribute against that
     * table.
     */
    override fun tableDocumentChanged(oldTableName: String) {
        val provider = columnsField.provider
        if (provider is LiquibaseColumnNamesCompletionProvider) {
            val addColumnTag = XmlElementFactory.getInstance(project).createTagFromText("<addColumn tableName=\"${tableField.text.trim()}\"/>")
            provider.setXmlTag(addColumnTag)
            provider.attrName = "columnName"
        }
    }

    /**
     * Returns null when no entity or attribute is found, or when the generator throws anything
     * while mapping the Java type to a Liquibase type.
     */
    fun getLiquibaseDbType(dbType: DbType) : DataType? {
        val (entity, foundAttr) = getAttribute(dbType) ?: return null
        foundAttr ?: return null
        val generationContext = JpaLiquibaseGenerationContext(project, dbType, listOf())
        return try {
            generationContext.getGenerator(dbType).getJavaType(entity, foundAttr).toLiquibaseDataType(generationContext)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Uses the first selected column, trimmed, and matches it against the entity's table
     * attributes through the physical naming strategy's compareColumn. Returns null when no entity
     * class is found or no column is given; otherwise returns the entity paired with the matched
     * attribute, or with null if none matched.
     */
    fun getAttribute(dbType: DbType? = null) : Pair<Entity, EntityAttribute?>? {
        val entity = findEntityByTableName(tableField)
        val foundEntity: PsiClass? = entity?.psiClass
        foundEntity ?: return null
        val columnName = selectedValues.firstOrNull()?.trim() ?: return null
        val attributes = LiquibaseGeneratorManager.getInstance(project).getTableAttributes(foundEntity, dbType)
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        val foundAttr = attributes.firstOrNull { namingStrategy.compareColumn(it.column, columnName) }
        return entity to foundAttr
    }

    /**
     * Passes the single base column as a one-element list, with a fresh generation context for
     * dbType.
     */
    fun getForeignKeyName(dbType: DbType,
                          baseTableName: String,
                          baseColumnName: String,
                          entityAttribute: EntityAttribute): String =
        JpaLiquibaseGenerationContext(project, dbType, listOf()).getGenerator(dbType).foreignKeyConstraintName(baseTableName, listOf(baseColumnName), entityAttribute)

}
