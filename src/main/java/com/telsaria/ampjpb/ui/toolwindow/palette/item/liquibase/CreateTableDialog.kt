/*
 * Builds a Liquibase dialog that adds a `createTable` change to the change set chosen in the form,
 * with an optional primary key column. `initFormBuilder` lays out the database type, table,
 * primary key type, generation strategy, sequence and varchar length rows, and its listeners show
 * or hide the dependent rows as the key type and strategy change. When the table field resolves to
 * an entity, `tableDocumentChanged` copies that entity's id type, strategy and sequence name into
 * the form. `commit` first asks `LiquibaseHelper` to generate the table XML for the selected
 * database type and falls back to a hand-built `createTable` tag when that yields nothing. It then
 * saves the chosen database type, id type and strategy, which `initFormBuilder` restores the next
 * time the dialog opens.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.ui.LabledComponent
import com.telsaria.ampintellij.ui.addRow
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.setSelectedItemTyped
import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.DatabaseMigrationState
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.re.bulk.IdGeneratedStrategy
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlItemHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create.CreateSequenceDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.ui.FormBuilder
import java.awt.GridBagConstraints
import java.awt.event.ItemEvent
import javax.swing.JComponent
import liquibase.ext.intellij.snapshot.SequenceSnapshotGenerator

/**
 * `isAllowDbTypeNull` is passed to `DbTypeField`; when no database type is selected, `commit`
 * skips generation and builds the empty table instead.
 */
open class CreateTableDialog(
    project: Project,
    dbChangeLog: DatabaseChangeLog,
    private val isAllowDbTypeNull: Boolean = true
) : HasTableDialog(project, dbChangeLog, true),
    HasDbType {
    override val tagName = "createTable"
    /**
     * Assigned in `initFormBuilder`, so the `dbType` getter and `commit` must not run before the
     * form is built.
     */
    protected lateinit var dbTypeField: DbTypeField
    /**
     * The leading null entry lets the user pick no primary key; the renderer shows it as empty
     * text.
     */
    private val idTypeField = ComboBox<IdType>(
        arrayOf(
            null,
            *IdType.entries.toTypedArray()
        )
    ).apply {
        renderer = textListCellRenderer<IdType?> { it?.title ?: "" }
    }
    private val generatedStrategyField = RadioButtonPanel(GeneratedStrategy.entries, GeneratedStrategy::title)
    /**
     * Only the sequence fields, validation and sequence tag of this dialog are used; its fields
     * are embedded in this form through `addSequenceFields`.
     */
    private val sequenceDialog = CreateSequenceDialog(project, dbChangeLog)
    /**
     * Only these numeric key types offer a generation strategy, sequence rows and `autoIncrement`
     * or sequence defaults.
     */
    private val generatedIdTypes = setOf(IdType.INTEGER, IdType.LONG)
    /**
     * Used verbatim inside `VARCHAR(...)` when the key type is STRING, so the default gives
     * `VARCHAR(255)`.
     */
    private val textLengthField = JBTextField("255")
    /**
     * Assigned in `initFormBuilder`; `tableDocumentChanged` iterates it, so that method must not
     * run before the form is built.
     */
    private lateinit var sequenceRows: List<LabledComponent>

    /**
     * Horizontal fill makes every component stretch across the dialog width.
     */
    final override fun createFormBuilder(): FormBuilder {
        return object : FormBuilder() {
            override fun getFill(component: JComponent): Int = GridBagConstraints.HORIZONTAL
        }
    }

    /**
     * Shared with later dialogs: `lastIdType` and `lastGeneratedStrategy` are read here at init
     * and written in `commit`.
     */
    private val databaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
    /**
     * Lets `tableDocumentChanged` avoid rewriting the sequence name while an undo is in progress.
     */
    private val undoManager = UndoManager.getInstance(project)

    override fun initFormBuilder(formBuilder: FormBuilder) {
        addChangeSetFields(formBuilder)

        dbTypeField = DbTypeField(isAllowDbTypeNull)
        SqlItemHelper.getInstance(project).selectDbType(null, dbTypeField)
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("db.type"), dbTypeField)
        addTableField(formBuilder)
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("pk.type"), idTypeField)
        val generatedStrategyRow = formBuilder.addRow(LiquibaseResourceBundle.title("pk.generation"), generatedStrategyField)
        // Initial visibility is computed before the saved key type is restored at the end. The
        // item listener below corrects it once that assignment changes the selection.
        generatedStrategyRow.isVisible = idTypeField.selectedItemTyped in generatedIdTypes
        sequenceRows = sequenceDialog.addSequenceFields(formBuilder)
        val textLengthRow = formBuilder.addRow(LiquibaseResourceBundle.title("length"), textLengthField)
        textLengthRow.isVisible = idTypeField.selectedItemTyped == IdType.STRING
        val sequenceAvailable = isSequenceAvailable()
        sequenceRows.forEach { it.isVisible = sequenceAvailable }
        idTypeField.addItemListener {
            val item = idTypeField.selectedItemTyped
            textLengthRow.isVisible = item == IdType.STRING
            generatedStrategyRow.isVisible = item in generatedIdTypes
            val available = isSequenceAvailable()
            sequenceRows.forEach { row -> row.isVisible = available }
            updateSizeDialog()
        }
        generatedStrategyField.addSelectionChangedListener(object : RadioButtonPanel.SelectionChangedListener {
            override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
                val available = isSequenceAvailable()
                sequenceRows.forEach { row -> row.isVisible = available }
                updateSizeDialog()
            }
        })
        // Any saved value without a local counterpart maps to null, leaving the table without a
        // primary key.
        idTypeField.selectedItemTyped = when (databaseMigrationState.lastIdType) {
            EntityCreator.IdType.LONG -> IdType.LONG
            EntityCreator.IdType.INTEGER -> IdType.INTEGER
            EntityCreator.IdType.STRING -> IdType.STRING
            EntityCreator.IdType.UUID -> IdType.UUID
            else -> null
        }
        // A saved strategy wins; otherwise Spring Data Relational projects default to IDENTITY and
        // others to NONE. This is set after the listener is registered so that row visibility
        // follows.
        generatedStrategyField.selectedItem =
            GeneratedStrategy.fromIdGeneratedStrategy(databaseMigrationState.lastGeneratedStrategy)
                ?: if (HProjectUtils.isSpringDataRelationalProject(project)) {
                    GeneratedStrategy.IDENTITY
                } else {
                    GeneratedStrategy.NONE
                }
    }

    /**
     * For example, SEQUENCE with UUID gives false, which hides the sequence rows and skips
     * sequence validation and the sequence tag.
     */
    private fun isSequenceAvailable(): Boolean {
        return generatedStrategyField.selectedItem == GeneratedStrategy.SEQUENCE &&
                idTypeField.selectedItemTyped in generatedIdTypes
    }

    /**
     * `entity` may be null; the base class handles the change first, then this method syncs the
     * key fields from the entity.
     */
    override fun tableDocumentChanged(entity: Entity?, oldTableName: String) {
        super.tableDocumentChanged(entity, oldTableName)
        val psiClass = entity?.psiClass
        val jpa = EntityUtil.isEntity(psiClass)
        val jdbc = PojoBeanUtils.isJdbcTable(psiClass)

        // For JPA entities the key type, strategy and sequence fields are disabled, because the
        // entity supplies them.
        idTypeField.isEnabled = jpa.not()
        generatedStrategyField.isEnabled = jpa.not()
        sequenceRows.forEach { it.component?.isEnabled = jpa.not() }
        val sequenceField = sequenceDialog.sequenceField
        // The sequence chooser button is hidden for JDBC tables.
        sequenceField.setButtonVisible(!jdbc)
        val id = entity?.idAttributeOrNull

        val idType = getIdType(id)
        // The user's choice is overwritten only when the entity's id maps to a known key type.
        if (idType != null) {
            idTypeField.selectedItem = idType
        }
        // JDBC tables keep the strategy chosen in the form.
        if (!jdbc && entity != null) {
            generatedStrategyField.selectedItem = getGeneratedStrategy(id, entity)
        }
        // Keeps the sequence name in step with the table name. With an empty field and table
        // `orders` it gives `orders_seq`; renaming `orders` to `order_items` turns `orders_seq`
        // into `order_items_seq`. Only the first occurrence is replaced, and nothing happens
        // during undo.
        if (!jpa && !undoManager.isUndoInProgress) {
            val tableName = tableField.text
            val sequenceName = sequenceField.text
            sequenceField.text =
                if (sequenceName.isEmpty()) "${tableName}_seq" else sequenceName.replaceFirst(oldTableName, tableName)
        }
    }

    /**
     * Returns null for a missing attribute or an unknown class name; the single-branch `when` only
     * serves as a null guard.
     */
    private fun getIdType(id: EntityAttribute?): IdType? {
        when (id ?: return null) {
            else -> {
                val basicDatatype = Datatypes.BasicDatatype.getByClassname(id.type.className) ?: return null
                return when {
                    basicDatatype.isInt -> IdType.INTEGER
                    basicDatatype.isLong -> IdType.LONG
                    basicDatatype.isSame(Datatypes.BasicDatatype.UUID) -> IdType.UUID
                    basicDatatype.isSame(Datatypes.BasicDatatype.String) -> IdType.STRING
                    else -> null
                }
            }
        }
    }

    /**
     * Has a side effect: for SEQUENCE it also fills the sequence field, with the entity's sequence
     * name or else a name derived by the sequence generator factory.
     */
    private fun getGeneratedStrategy(id: EntityAttribute?, entity: Entity?): GeneratedStrategy {
        when {
            id != null && entity != null -> {
                when (id.generatedStrategy) {
                    EntityAttribute.GeneratedStrategy.IDENTITY -> return GeneratedStrategy.IDENTITY
                    EntityAttribute.GeneratedStrategy.SEQUENCE -> {
                        val sequenceField = sequenceDialog.sequenceField
                        sequenceField.text = id.sequenceType?.name ?: SequenceSnapshotGenerator.SequenceGeneratorFactory()
                            .createAttrSeqGen(id, entity, project)
                            .getSequenceName()
                        return GeneratedStrategy.SEQUENCE
                    }
                    else -> return GeneratedStrategy.NONE
                }
            }
            else -> return GeneratedStrategy.NONE
        }
    }

    /**
     * `createTable` needs a new table, so the base class is asked to check that the name is
     * unique.
     */
    override fun isCheckUniqueTableName(): Boolean = true
    /**
     * At most one extra check applies. Sequence fields are checked when a sequence is active,
     * which needs a numeric key, so the varchar length check cannot apply in that case.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val infoList = super.doValidateAll()
        val validationInfos =
            when {
                isSequenceAvailable() -> sequenceDialog.doValidateSequenceFields()
                idTypeField.selectedItemTyped == IdType.STRING -> listOfNotNull(
                    validateIntegerFieldValue(
                        textLengthField,
                        "incorrect.length"
                    )
                )
                else -> emptyList()
            }
        return infoList + validationInfos
    }

    /**
     * Throws when no change set is selected; generated XML is preferred, and the hand-built table
     * is used only if generation returns false.
     */
    override fun commit() {
        val changeSet = changeSetField.selectedItemTyped
            ?.changeSet
            ?: throw IllegalArgumentException("Change set is null")
        if (!tryGenerateTable(changeSet)) {
            createEmptyTable(changeSet)
        }
        // Remembers the database type id in the project config.
        val dbType = dbTypeField.selectedItemTyped?.id
        if (dbType != null) {
            JpaBuddyIdeaProjectConfig.getInstance(project).ddlActionDbTypeId = dbType
        }
        databaseMigrationState.lastIdType = when (idTypeField.selectedItemTyped) {
            IdType.LONG -> EntityCreator.IdType.LONG
            IdType.INTEGER -> EntityCreator.IdType.INTEGER
            IdType.STRING -> EntityCreator.IdType.STRING
            IdType.UUID -> EntityCreator.IdType.UUID
            null -> null
        }
        databaseMigrationState.lastGeneratedStrategy = generatedStrategyField.selectedItem?.toIdGeneratedStrategy()
    }

    /**
     * Returns false, so the caller falls back, when no database type is selected, generation
     * throws (after showing the error dialog), returns null, or produces no change set children.
     * The table name is trimmed here, unlike in `createEmptyTable`.
     */
    private fun tryGenerateTable(changeSet: ChangeSet): Boolean {
        val tableName = tableField.text.trim()
        val dbType: DbType = dbTypeField.selectedItemTyped ?: return false
        val mainTag: XmlTag?
        try {
            mainTag = LiquibaseHelper.getInstance(project).generateTableChangeLog(dbType, tableName)
        } catch (e: Exception) {
            DiffGeneratorErrorDialog.show(project, e, dbType)
            return false
        }
        if (mainTag == null) {
            return false
        }
        val changeSetTags = mainTag.findSubTags("changeSet")
        // Child tags of every generated change set are flattened into one list to be copied into
        // the selected change set.
        val tags = changeSetTags.flatMap { it.subTags.toList() }
        if (tags.isEmpty()) {
            return false
        }
        commitWithAction(changeSet, true) { c ->
            if (HProjectUtils.isSpringDataRelationalProject(project)) {
                if (isSequenceAvailable()) {
                    //Add create sequence liquibase tag
                    sequenceDialog.commitWithChangeSetNN(c)
                }
                val idType = idTypeField.selectedItemTyped
                val idColumns =
                    JdbcLiquibaseGenerator.getInstance(project).findIdColumns(tags)
                for (idColumn in idColumns) {
                    //Add type to auto-generated field
                    if (idType != null) {
                        // This edits the tag objects in `tags`, which are copied below, so the
                        // edit must happen before the copy loop.
                        setIdType(idColumn, idType)
                    }
                    // Identity or sequence attributes are added only while the strategy field is
                    // visible.
                    if (generatedStrategyField.isVisible) {
                        addIdAttributes(idColumn)
                    }
                }
            }
            // If the change set has no XML tag, nothing is copied, but the method still returns
            // true.
            val changeSetTag = c.xmlTag ?: return@commitWithAction
            for (tag in tags) {
                changeSetTag.addSubTag(tag, false)
            }
        }
        addPropertyTags(mainTag)
        return true
    }

    /**
     * Fallback that builds `createTable` by hand; when no key type is chosen the table gets no
     * columns.
     */
    private fun createEmptyTable(changeSet: ChangeSet) {
        commitWithAction(changeSet) { c ->
            if (isSequenceAvailable()) {
                //Add create sequence liquibase tag
                sequenceDialog.commitWithChangeSetNN(c)
            }
            val tableName = tableField.text
            val idType = idTypeField.selectedItemTyped
            val createTableTag =
                c.addSubTag("createTable", mapOf("tableName" to tableName))
            if (createTableTag == null || idType == null) return@commitWithAction

            val dummyColumnTag: XmlTag = createTableTag.createChildTag("column", null, null, false)
            // `addSubTag` with `true` inserts the tag as the first child and returns the inserted
            // tag, so attributes are set on that returned tag rather than on the dummy.
            val columnTag = createTableTag.addSubTag(dummyColumnTag, true)

            columnTag.setAttribute("name", "id")
            setIdType(columnTag, idType)
            // `autoIncrement` or a sequence default is added only for INTEGER and LONG keys.
            if (generatedIdTypes.contains(idType)) {
                addIdAttributes(columnTag)
            }

            val dummyConstraintsTag = columnTag.createChildTag("constraints", null, null, false)
            val constraintsTag = columnTag.addSubTag(dummyConstraintsTag, true)
            constraintsTag.setAttribute("nullable", "false")
            constraintsTag.setAttribute("primaryKey", "true")
            // `decapitalize` lowers only the first letter, so table `OrderItems` gives
            // `pk_orderItems`.
            constraintsTag.setAttribute("primaryKeyName", "pk_${tableName.decapitalize()}")
        }
    }

    /**
     * For example, STRING with length `100` gives `VARCHAR(100)`; the length text is checked in
     * `doValidateAll`.
     */
    private fun setIdType(idColumnTag: XmlTag, itemType: IdType) {
        val type = when (itemType) {
            IdType.LONG -> "BIGINT"
            IdType.INTEGER -> "INTEGER"
            IdType.STRING -> "VARCHAR(${textLengthField.text})"
            IdType.UUID -> "UUID"
        }
        idColumnTag.setAttribute("type", type)
    }

    /**
     * SEQUENCE sets the default only while a sequence is available; NONE or no selection leaves
     * the column unchanged.
     */
    private fun addIdAttributes(idColumnTag: XmlTag) {
        when (generatedStrategyField.selectedItem) {
            GeneratedStrategy.IDENTITY -> idColumnTag.setAttribute("autoIncrement", "true")
            GeneratedStrategy.SEQUENCE -> if (isSequenceAvailable()) {
                idColumnTag.setAttribute(
                    "defaultValueSequenceNext",
                    sequenceDialog.sequenceName
                )
            }
            GeneratedStrategy.NONE, null -> {
            }
        }
    }

    override fun getLiquibaseHelp(): String = "create-table"
    override val dbType: DbType?
        get() {
            return dbTypeField.selectedItemTyped
        }

    /**
     * Wraps `tableExists` in `not`, so the precondition requires that the table is absent, using
     * the schema and table from the table field.
     */
    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            subTag("not") {
                subTag(
                    "tableExists",
                    "schemaName" to getSchemaName(tableField),
                    "tableName" to tableField.text
                )
            }
        }
    }

    /**
     * The titles are the texts shown in the key type combo.
     */
    private enum class IdType(val title: String) {
        LONG("Bigint"), INTEGER("Integer"), STRING("Varchar"), UUID("UUID");
    }

    private enum class GeneratedStrategy(val title: String) {
        NONE("None"),
        SEQUENCE("Sequence"),
        IDENTITY("Identity");

        /**
         * Used to persist the chosen strategy in `databaseMigrationState`.
         */
        fun toIdGeneratedStrategy() = when (this) {
            SEQUENCE -> IdGeneratedStrategy.SEQUENCE
            IDENTITY -> IdGeneratedStrategy.IDENTITY
            NONE -> IdGeneratedStrategy.NONE
        }

        companion object {
            /**
             * Null or unmatched values give null, so the caller falls back to its default
             * strategy.
             */
            fun fromIdGeneratedStrategy(idGeneratedStrategy: IdGeneratedStrategy?) =
                when (idGeneratedStrategy) {
                    IdGeneratedStrategy.IDENTITY -> IDENTITY
                    IdGeneratedStrategy.SEQUENCE -> SEQUENCE
                    IdGeneratedStrategy.NONE -> NONE
                    else -> null
                }
        }
    }
}
