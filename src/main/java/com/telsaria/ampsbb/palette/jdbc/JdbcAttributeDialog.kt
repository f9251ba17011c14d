/*
 * Shows a modal dialog that collects the settings for a new attribute on a Spring Data JDBC table
 * class and turns them into a JdbcAttributeModel. Each field's value lives in an observable
 * property of one PropertyGraph. The inner builder picks one panel layout per NewAttributeType and
 * binds widgets to those properties. Listeners keep related properties in step: typing a name
 * regenerates the column name, picking a type regenerates the attribute name, and changing the
 * collection type relabels rows. For association and aggregate reference attributes, a background
 * check of the selected type fills a warning text. createAttributeModel reads the final values,
 * and commit saves the collection type as the next default.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampintellij.ui.buttonsGroup
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.isCamelCase
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampintellij.util.unpluralize
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.AssociationModel
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EmbeddedModel
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.model.NewAttributeType
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isId
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isTransient
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isSimpleType
import com.telsaria.ampjpb.model.OnEmptyStrategy
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.component.LearnMoreLink
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JdbcTableHelper
import com.telsaria.ampjpb.ui.validation.ReservedKeywordChecker
import com.telsaria.ampjpb.ui.validation.ReservedKeywordValidator
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsConfigurable
import com.telsaria.ampsbb.jdbc.JdbcTableCreationDialog
import com.telsaria.ampsbb.jdbc.JdbcTableCreator
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.mongo.CollectionType
import com.telsaria.ampsbb.settings.configurable.SpringProjectLocalState
import com.telsaria.ampsbb.util.comment
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.focusedIf
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.pluralForm
import com.telsaria.ampsbb.util.visibleIf
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.observable.util.whenFocusGained
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.text.nullize
import org.jetbrains.concurrency.CancellablePromise
import java.awt.event.ItemEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * The table psi is read inside read actions while the dialog is being constructed. attributeType
 * fixes both the panel layout and which parts of the resulting model are filled.
 */
class JdbcAttributeDialog(
    project: Project,
    private val tablePsi: JdbcTablePsi,
    private val attributeType: NewAttributeType
) : HDialogWrapper(project) {

    /**
     * This is read once. When the table name is null, the id and key column defaults below become
     * empty strings.
     */
    private val ownerTableName = ReadAction.compute<String?, Throwable> { tablePsi.table }

    private val graph = PropertyGraph()
    private val attrNameProp = graph.lazyProperty { "" }
    internal val attrTypeProp = graph.lazyProperty<Datatype?> { null }
    private val mutableProp = graph.lazyProperty { true }
    internal val columnNameProp = graph.lazyProperty { "" }
    private val createFieldProp = graph.lazyProperty { true }
    private val prefixProp = graph.lazyProperty { "" }
    private val onEmptyStrategyProp = graph.lazyProperty { OnEmptyStrategy.EMPTY }
    private val collectionTypeProp = graph.lazyProperty { getDefaultCollectionType() }
    /**
     * The default comes from the decapitalized, unpluralized table name plus "_id". For example,
     * if unpluralize turns "orders" into "order", the default is "order_id". A null from either
     * step leaves the default empty.
     */
    private val idColumnProp = graph.lazyProperty { ownerTableName?.let { unpluralize(it.decapitalize()) }?.let { "${it}_id" } ?: "" }
    private val keyColumnProp = graph.lazyProperty { ownerTableName?.let { unpluralize(it.decapitalize()) }?.let { "${it}_key" } ?: "" }
    private val keyTypeProp = graph.lazyProperty<Datatype?> { null }
    private val warningTextProp = graph.lazyProperty { "" }
    /**
     * The initial label text matches the placeholder used when the warning row is built. The type
     * listener then replaces it with the selected class name.
     */
    private val warningLabelTextProp = graph.lazyProperty {
        SpringBundle.message("jdbc.anotherAggregateRoot.validation.warning.label", "Selected type")
    }

    /**
     * The attribute names are captured once at construction, so nameValidator only sees attributes
     * that existed when the dialog opened. Attributes without a name are dropped.
     */
    private val existingAttributeNames = ReadAction.compute<Set<String>, Throwable> {
        tablePsi.allAttributes.mapNotNull { it.name }.toSet()
    }
    private val existingInheritanceAttributeNames = ReadAction.compute<Set<String>, Throwable> {
        tablePsi.inheritedAttributes.mapNotNull { it.name }.toSet()
    }
    /**
     * The id type starts at STRING. The id combo also offers null, which leaves the model's type
     * null.
     */
    private val idTypeField = graph.lazyProperty<JdbcTableCreator.IdType?> { JdbcTableCreator.IdType.STRING }

    /**
     * Both editors write the chosen datatype straight into their bound property. attrTypeProp is
     * what the type listeners, the validation and createAttributeModel read.
     */
    private val typeEditor = JdbcEditorTypeFieldWithCreateBtn.create(project, tablePsi, attrTypeProp, attributeType)
    private val keyTypeEditor = JdbcEditorTypeFieldWithCreateBtn.create(project, tablePsi, keyTypeProp, NewAttributeType.BASIC, true)
    /**
     * The callback selects the given item in the key type editor. The cast assumes the key
     * editor's child component is a JdbcEditorTypeField.
     */
    internal val keyColumnTextField = KeyColumnTextField(project) {
        val editor = keyTypeEditor.childComponent as JdbcEditorTypeField
        editor.selectItem(it)
    }

    /**
     * This must be declared after every property and editor above, because building the panel
     * binds to them during initialization.
     */
    private val dialogPanel = AttributePanelBuilder().build()

    /**
     * The VERSION defaults are set before init(), so the panel shows them from the start. init()
     * runs last, once the title and width are in place.
     */
    init {
        title = "New ${attributeType.id} Attribute"
        when (attributeType) {
            NewAttributeType.VERSION -> listOf(attrNameProp, columnNameProp).forEach { it.set("version") }
            else -> {}
        }
        setWidth(500)
        init()
    }

    override fun createCenterPanel(): JComponent = dialogPanel

    /**
     * The resize is deferred to the event queue so pending visibility changes are laid out first.
     * Nothing happens while the window is not showing.
     */
    override fun updateSizeDialog() {
        invokeLater {
            window?.takeIf { it.isShowing }?.let {
                it.setSize(it.width, 0)//need this to recompute height after visibility change
            }
        }
    }

    /**
     * This stores the chosen collection type in project-local state.
     * getPreviousSelectedCollectionTypeOrDefault reads it back the next time the dialog opens.
     */
    override fun commit() {
        SpringProjectLocalState.getInstance(project).newJdbcAttributeCollectionType = collectionTypeProp.get()
    }

    /**
     * The model is built from the property values at the moment of the call. The embedded and
     * association parts stay null unless attributeType matches them.
     */
    fun createAttributeModel(): JdbcAttributeModel {
        return JdbcAttributeModel(attributeType).apply {
            type = getAttributeType()
            name = attrNameProp.get()
            mutable = mutableProp.get()
            isCreatedField = createFieldProp.get()
            column = getColumnName()
            embeddedModel = createEmbeddedModel()
            associationModel = createAssociationModel()
        }
    }

    private fun createEmbeddedModel(): EmbeddedModel? {
        if (attributeType != NewAttributeType.EMBEDDED) return null
        // A blank prefix becomes null through nullize.
        return EmbeddedModel(prefixProp.get().nullize(), onEmptyStrategyProp.get())
    }

    private fun createAssociationModel(): AssociationModel? {
        if (attributeType != NewAttributeType.ASSOCIATION) return null
        // What the association model holds depends on the collection type. With Map, all four
        // values can be set. With Set, only the collection datatype and the id column are set.
        // With Single, the collection datatype is null as well.
        return AssociationModel(
            getCollectionType(),
            idColumnProp.get().nullize(),
            getKeyColumn(),
            getKeyTypeFqn()
        )
    }

    private fun getCollectionType(): Datatypes.CollectionDatatype? {
        if (isSingle(collectionTypeProp)) return null
        // The CollectionType enum constant's name is used as the lookup key for the collection
        // datatype.
        return Datatypes.CollectionDatatype.getByClassname(collectionTypeProp.get().name)
    }

    private fun getKeyColumn(): String? {
        if (!isMap(collectionTypeProp) && !isList(collectionTypeProp)) return null
        return keyColumnProp.get().nullize()
    }

    private fun getKeyTypeFqn(): String? {
        // The key type's fully qualified name is only relevant for Map. A missing key type gives
        // null.
        if (!isMap(collectionTypeProp)) return null
        return keyTypeProp.get()?.fqn
    }

    /**
     * Id attributes take their datatype from the id type combo. All other attributes take it from
     * the type editor.
     */
    private fun getAttributeType() = when {
        attributeType.isId() -> idTypeField.get()?.datatype
        else -> attrTypeProp.get()
    }

    /**
     * Transient attributes never get a column. An empty column name also yields null.
     */
    private fun getColumnName() = when {
        attributeType.isTransient() -> null
        columnNameProp.get().isNotEmpty() -> columnNameProp.get().nullize()
        else -> null
    }

    /**
     * Aggregate references always start as Single. Other types start with the last saved choice,
     * or Set if nothing was saved.
     */
    private fun getDefaultCollectionType(): CollectionType {
        return if (attributeType == NewAttributeType.AGGREGATE_REFERENCE) {
            CollectionType.Single
        } else {
            getPreviousSelectedCollectionTypeOrDefault()
        }
    }

    private fun getPreviousSelectedCollectionTypeOrDefault(): CollectionType {
        return SpringProjectLocalState.getInstance(project).newJdbcAttributeCollectionType ?: CollectionType.Set
    }

    private fun isSingle(property: GraphProperty<CollectionType>) = property.get() == CollectionType.Single
    private fun isMap(property: GraphProperty<CollectionType>) = property.get() == CollectionType.Map
    private fun isList(property: GraphProperty<CollectionType>) = property.get() == CollectionType.List
    private fun isCollection(property: GraphProperty<CollectionType>) = property.get() == CollectionType.Collection

    /**
     * Builds the panel for the dialog's attribute type. Each row binds to the outer dialog's
     * properties, so the builder keeps no state of its own.
     */
    internal inner class AttributePanelBuilder {

        fun build(): DialogPanel {
            // The when covers every NewAttributeType constant, so each attribute type gets exactly
            // one layout.
            return when (attributeType) {
                NewAttributeType.ASSOCIATION -> createAssociationPanel()
                NewAttributeType.AGGREGATE_REFERENCE -> createAggregateReferencePanel()
                NewAttributeType.BASIC -> createBasicPanel()
                NewAttributeType.EMBEDDED -> createEmbeddedPanel()
                NewAttributeType.ENUM -> createEnumPanel()
                NewAttributeType.ID -> createIdPanel()
                NewAttributeType.TRANSIENT -> createTransientPanel()
                NewAttributeType.VERSION -> createVersionPanel()
            }
        }

        private fun createAssociationPanel() = panel {
            typeField()
            nameField()
            collectionTypeField()
            idColumnField()
            keyColumnField()
            keyTypeField()
            associationWarningText(true)
        }

        /**
         * Every change of attrTypeProp rewrites the warning label with the new class name and
         * reruns the type check. checkAggregateReference is true for association panels and false
         * for aggregate reference panels.
         */
        private fun Panel.associationWarningText(checkAggregateReference: Boolean) {
            attrTypeProp.afterChange { attrType ->
                val type = attrType?.className.orEmpty()
                warningLabelTextProp.set(SpringBundle.message("jdbc.anotherAggregateRoot.validation.warning.label", type))
                validateSelectedType(checkAggregateReference)
            }

            // The separator and the warning row are shown only while warningTextProp is non-empty.
            // Clearing the text therefore hides the whole warning block.
            separator().visibleIf(warningTextProp.transform { it.isNotEmpty() })
            row {
                label(SpringBundle.message("jdbc.anotherAggregateRoot.validation.warning.label", "Selected type"))
                    .bindText(warningLabelTextProp)
                    .applyToComponent {
                        icon = AuthorizeRequestsConfigurable.WARNING_ICON
                    }
                cell(LearnMoreLink(project, warningTextProp))
                    .align(AlignX.RIGHT)
            }.visibleIf(warningTextProp.transform { it.isNotEmpty() })
        }

        /**
         * With no selected type, the warning is cleared at once on the calling thread. Otherwise
         * the check runs in the background, and its result replaces warningTextProp.
         */
        private fun validateSelectedType(checkAggregateReference: Boolean) {
            val selectedTypeFqn = attrTypeProp.get()?.fqn ?: run {
                warningTextProp.set("")
                return
            }
            validateSelectedTypeNonBlocking(this@JdbcAttributeDialog) {
                var warningText = ""
                val project = this@JdbcAttributeDialog.project
                // If the selected type is not the target of any referenced attribute, warningText
                // stays empty and the warning is hidden.
                val referencedAttribute = JdbcTableHelper.findReferencedAttribute(project, selectedTypeFqn)
                if (referencedAttribute != null) {
                    // The aggregate root name is looked up lazily, so it is only computed when a
                    // warning message is actually built. It falls back to an empty string when no
                    // root is found.
                    val aggregateRootName by lazy {
                        JdbcTableHelper.getAggregateRoots(project, referencedAttribute.entity.psiClass).firstOrNull()?.name ?: ""
                    }
                    // A type that is already an aggregate reference triggers a warning only when
                    // checkAggregateReference is set, so it never warns on the aggregate reference
                    // panel.
                    if (referencedAttribute.isAggregateReference) {
                        if (checkAggregateReference) {
                            warningText = SpringBundle.message(
                                "jdbc.selected.type.validation.aggregateReference.warning",
                                this@JdbcAttributeDialog.attrTypeProp.get()?.className.orEmpty(),
                                aggregateRootName
                            )
                        }
                    } else {
                        // The class is searched only in the project's production scope. If it is
                        // not found there, no mapped-collection warning is produced.
                        val selectedTypeClass = JavaPsiFacade.getInstance(project).findClass(
                            selectedTypeFqn, GlobalSearchScopesCore.projectProductionScope(project)
                        )
                        // The warning is raised when the selected class shares no aggregate root
                        // with the class that owns this table.
                        if (selectedTypeClass != null && !JdbcTableHelper.aggregateRootsIntersect(
                                project, selectedTypeClass, this@JdbcAttributeDialog.tablePsi.psiClass
                            )) {
                            warningText = SpringBundle.message(
                                "jdbc.selected.type.validation.mappedCollection.warning",
                                this@JdbcAttributeDialog.attrTypeProp.get()?.className.orEmpty(),
                                aggregateRootName
                            )
                        }
                    }
                }
                warningText
            }
        }

        /**
         * The result is applied on the UI thread with ModalityState.any(), so it is delivered even
         * while this modal dialog is open. coalesceBy uses the project and dialog as keys, so a
         * newer check supersedes a pending one. inSmartMode waits for indexing to finish.
         * expireWith cancels the check when the dialog is disposed.
         */
        private fun validateSelectedTypeNonBlocking(dialog: JdbcAttributeDialog, callable: () -> String): CancellablePromise<String> =
            nonBlocking(callable)
                .finishOnUiThread(ModalityState.any()) { dialog.warningTextProp.set(it) }
                .coalesceBy(dialog.project, dialog)
                .inSmartMode(dialog.project)
                .expireWith(dialog.disposable)
                .submit(AppExecutorUtil.getAppExecutorService())

        /**
         * The enum layout has no column name row, so getColumnName falls through to whatever
         * columnNameProp holds.
         */
        private fun createEnumPanel() = panel {
            typeField()
            nameField()
            mutableField()
        }

        private fun createAggregateReferencePanel() = panel {
            typeField()
            nameField()
            mutableField()
            columnNameField()
            associationWarningText(false)
        }

        private fun createBasicPanel() = panel {
            typeField()
            nameField()
            mutableField()
            columnNameField()
        }

        private fun createEmbeddedPanel() = panel {
            typeField()
            nameField()
            mutableField()
            onEmptyField()
            prefixField()
        }

        /**
         * The id layout uses the id type combo in place of the type editor. getAttributeType reads
         * that combo for id attributes.
         */
        private fun createIdPanel() = panel {
            idTypeField()
            nameField()
            mutableField()
            columnNameField()
        }

        /**
         * The transient layout omits the column name, and getColumnName returns null for this type
         * regardless.
         */
        private fun createTransientPanel() = panel {
            typeField()
            nameField()
            mutableField()
            createField()
        }

        /**
         * The version layout has no mutable checkbox, so mutableProp keeps its default of true.
         */
        private fun createVersionPanel() = panel {
            typeField()
            nameField()
            columnNameField()
        }

        /**
         * While the field is blank, the owner table name is shown as placeholder text.
         */
        private fun Panel.idColumnField() {
            row("Id column:") {
                textField()
                        .resizableColumn()
                        .align(AlignX.FILL)
                        .bindText(idColumnProp)
                        .emptyText(ownerTableName)
                .comment("The name of the column in the child table that will contain the ID of the parent table.")
            }
        }

        /**
         * The comment under the field changes with the collection type. Map gets the map-key
         * wording, and every other visible case gets the list-sort wording. The row is shown for
         * Map, List and Collection.
         */
        private fun Panel.keyColumnField() {
            row("Key column:") {
                cell(keyColumnTextField.component)
                        .resizableColumn()
                        .align(AlignX.FILL)
                        .bindText(keyColumnProp)
                        .emptyText("${ownerTableName}_key")
                .comment(collectionTypeProp) {
                    if (it == CollectionType.Map)
                        "The name of the column in the child table that will be used as the key of a Map."
                    else
                        "The name of the column in the child table that will be used to sort before inserting them into the List."
                }
            }.visibleIf(collectionTypeProp) {
                isMap(collectionTypeProp) || isList(collectionTypeProp) || isCollection(collectionTypeProp)
            }
        }

        /**
         * Only SELECTED events are handled, because a change of selection also fires a DESELECTED
         * event for the old item. Acting on both would relabel twice.
         */
        private fun Panel.collectionTypeField() {
            row("Collection type:") {
                comboBox(EnumComboBoxModel(CollectionType::class.java))
                    .align(AlignX.FILL)
                    .bindItem(collectionTypeProp)
                    .applyToComponent {
                        addItemListener { event ->
                            if (event.stateChange == ItemEvent.SELECTED) {
                                changeTypeLabelText(event)
                                updateAttributeName(event)
                            }
                        }
                    }
            }
        }

        /**
         * When Map is chosen, a direct child label reading "Type:" becomes "Value type:". Choosing
         * any other item turns "Value type:" back into "Type:". If no label matches, nothing is
         * renamed.
         */
        internal fun changeTypeLabelText(event: ItemEvent) {
            val (oldLabel, newLabel) = if (event.item == CollectionType.Map) "Type:" to "Value type:" else "Value type:" to "Type:"
            val component = dialogPanel.components?.filterIsInstance<JLabel>()?.firstOrNull { it.text == oldLabel }
            component?.apply { text = newLabel }

            // Leaving Map hides the key type row, so the dialog height is recomputed to shrink.
            // Switching to Map only adds a row.
            if (event.item != CollectionType.Map) {
                updateSizeDialog()
            }
        }

        /**
         * The key type row is visible only for Map, and its editor must have a value when the
         * dialog is applied.
         */
        private fun Panel.keyTypeField() {
            row("Key type:") {
                cell(keyTypeEditor)
                    .align(AlignX.FILL)
                    .validationOnApply {
                        if (keyTypeProp.get() == null) ValidationInfo("Is required", keyTypeEditor.childComponent) else null
                    }
            }.visibleIf(collectionTypeProp) { collectionTypeProp.get() == CollectionType.Map }
        }

        private fun Panel.columnNameField() {
            row("Column name:") {
                textField()
                    .align(AlignX.FILL)
                    .bindText(columnNameProp)
            }
        }

        private fun Panel.mutableField() {
            row(SpringBundle.title("spring.mongodb.attribute.dialog.mutable")) {
                checkBox(" ").bindSelected(mutableProp)
            }
        }

        /**
         * The name is mandatory and is checked by nameValidator on apply.
         */
        private fun Panel.nameField() {
            row(SpringBundle.title("spring.mongodb.attribute.dialog.name")) {
                val field = textField()
                    .align(AlignX.FILL)
                    .bindText(attrNameProp)
                    .mandatory()
                val validatedTextField = nameValidator(field)
                validatedTextField.applyToComponent {
                    // Any insert, removal or attribute change in the name document regenerates
                    // columnNameProp from the full current text. This overwrites any column name
                    // the user typed earlier.
                    document.addDocumentListener(object : DocumentListener {
                        override fun insertUpdate(e: DocumentEvent) {
                            columnNameProp.set(generateAttributeColumnName(text))
                        }

                        override fun removeUpdate(e: DocumentEvent) {
                            columnNameProp.set(generateAttributeColumnName(text))
                        }

                        override fun changedUpdate(e: DocumentEvent) {
                            columnNameProp.set(generateAttributeColumnName(text))
                        }
                    })
                }
            }
        }

        /**
         * The helper gets the attribute's mapping type and current datatype, plus ONE_TO_ONE
         * cardinality for aggregate references and null for others. If the helper returns null,
         * the raw name text is used as the column name.
         */
        internal fun generateAttributeColumnName(text: String): String = EntityDesignHelper.getInstance(project)
            .generateAttributeColumnName(
                text,
                attributeType.mappingType,
                if (attributeType == NewAttributeType.AGGREGATE_REFERENCE) EntityAttribute.Cardinality.ONE_TO_ONE else null,
                getAttributeType(),
                true
            ) ?: text

        private fun Panel.prefixField() {
            row("Prefix:") {
                textField()
                    .align(AlignX.FILL)
                    .bindText(prefixProp)
            }
        }

        /**
         * The checks run in order and the first match wins: own attribute names, then inherited
         * names, then camelCase, then reserved keywords. A name present in both sets therefore
         * gets the first message.
         */
        private fun nameValidator(cell: Cell<JBTextField>): Cell<JBTextField> {
            return cell.validationOnApply {
                val name = it.text
                when {
                    existingAttributeNames.contains(name) -> {
                        error(EntityResourceBundle.message("ExistingAttributeNameValidator.errorMessage"))
                    }

                    existingInheritanceAttributeNames.contains(name) -> {
                        error(EntityResourceBundle.message("AttributePropertiesPanel.attributeExists", name))
                    }

                    !isCamelCase(name) -> {
                        error(SpringBundle.message("spring.mongodb.attribute.dialog.camel.case.validation"))
                    }

                    else -> validateReservedKeyWord(it)
                }
            }
        }

        private fun validateReservedKeyWord(field: JBTextField): ValidationInfo? {
            // The keyword checker is fetched for the owning class on every validation. The field's
            // text is passed to the validator.
            val reservedKeywordChecker = ReservedKeywordChecker.getInstance(tablePsi.psiClass)
            return ReservedKeywordValidator("Attribute name is a reserved keyword", field, reservedKeywordChecker)
                .validate(field.text)
        }

        /**
         * The type editor gets initial focus unless this is an id attribute, and it must have a
         * value on apply.
         */
        private fun Panel.typeField() {
            row(SpringBundle.title("spring.mongodb.attribute.dialog.type")) {
                cell(typeEditor)
                    .align(AlignX.FILL)
                    .focusedIf { !attributeType.isId() }
                    .validationOnApply {
                        if (attrTypeProp.get() == null) ValidationInfo("Is required", typeEditor.childComponent) else null
                    }
                    .applyToComponent {
                        val editorTypeField = typeEditor.childComponent as JdbcEditorTypeField
                        editorTypeField.addDocumentListener(
                            object : com.intellij.openapi.editor.event.DocumentListener {
                                // Every edit in the type editor re-derives the attribute name. If
                                // a datatype is selected, the key column field is also told about
                                // it.
                                override fun documentChanged(event: com.intellij.openapi.editor.event.DocumentEvent) {
                                    updateAttributeName()

                                    // keep the key column field in sync with the selected type
                                    attrTypeProp.get()?.let { selectedDatatype ->
                                        keyColumnTextField.useType(selectedDatatype)
                                    }
                                }
                            })
                        // Selecting all text on focus means typing replaces the current type
                        // rather than appending to it.
                        editorTypeField.whenFocusGained {
                            editorTypeField.editor.selectAll()
                        }
                    }
            }
        }

        private fun Panel.createField() {
            row(SpringBundle.title("spring.mongodb.attribute.dialog.create.field")) {
                checkBox("").bindSelected(createFieldProp)
            }
        }

        private fun Panel.idTypeField() {
            row(EntityResourceBundle.title("id.type")) {
                // The leading null entry lets the user choose no id type. In that case
                // getAttributeType returns null for the id attribute.
                comboBox(listOf(null, *JdbcTableCreator.IdType.values()))
                    .focusedIf { attributeType.isId() }
                    .bindItem(idTypeField)
                    .align(AlignX.FILL)
                    .applyToComponent { renderer = JdbcTableCreationDialog.IdTypeRenderer() }
            }
        }

        private fun Panel.onEmptyField() {
            // There is one choice per OnEmptyStrategy constant, labelled with its title and bound
            // to onEmptyStrategyProp.
            buttonsGroup("On empty:", null, OnEmptyStrategy.values()) { it.title }.bindSelected(onEmptyStrategyProp)
        }

        /**
         * The attribute name is derived from the selected type's class name. It overwrites
         * whatever name is in the field, and nothing changes when the type is a simple type or has
         * no class name.
         */
        internal fun updateAttributeName(event: ItemEvent? = null) {
            if (attributeType.isSimpleType()) return
            val datatype = attrTypeProp.get() ?: return
            val className = datatype.className ?: return
            val decapitalizedClassName = className.decapitalize()
            // The triggering event's item is preferred because it reflects the new combo selection
            // directly. Without an event, collectionTypeProp is read.
            val isSingle = event?.item?.let { it == CollectionType.Single } ?: isSingle(collectionTypeProp)
            // For example, class "OrderItem" becomes "orderItem". With Single, the name is
            // unpluralize("orderItem"), or "orderItem" when that returns null. With any other
            // collection type, it is pluralForm of "orderItem".
            val name = if (isSingle) unpluralize(decapitalizedClassName) ?: decapitalizedClassName else decapitalizedClassName.pluralForm()
            attrNameProp.set(name)
        }
    }
}
