/*
 * Shows a dialog that collects the settings for a new attribute of a MongoDB document class and
 * turns them into a MongoAttributeModel. Each input lives in an observable property of one
 * PropertyGraph. The inner AttributePanelBuilder picks a row layout for the attribute kind and
 * binds those rows to the properties. Listeners pass edits along a chain: a chosen type suggests
 * the attribute name, the name fills the field name, and the field name fills the index name.
 * Callers read the result with createAttributeModel, which reads the properties at that moment, so
 * it reflects whatever the dialog last held.
 */
package com.telsaria.ampsbb.palette.mongo

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.mongo.FieldModel
import com.telsaria.ampsbb.model.mongo.FieldTargetType
import com.telsaria.ampsbb.model.mongo.IndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributeModel
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.telsaria.ampsbb.model.mongo.MongoReferenceType
import com.telsaria.ampsbb.model.mongo.MongoWriteType
import com.telsaria.ampsbb.model.mongo.ReferenceModel
import com.telsaria.ampsbb.mongo.CompositeIdClassField
import com.telsaria.ampsbb.mongo.MongoDocumentCreationDialog
import com.telsaria.ampsbb.mongo.MongoDocumentCreator
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.focusedIf
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.pluralForm
import com.telsaria.ampsbb.util.visibleIf
import com.telsaria.ampsbb.util.withCustomGaps
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiField
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.event.ItemEvent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.SwingUtilities
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * documentPsi supplies the attribute names used by name validation and is passed to both type
 * editors; directory is only handed to the custom id class field.
 */
class MongoAttributeDialog(
    project: Project,
    documentPsi: MongoDocumentPsi,
    private val attributeType: NewAttributeType,
    directory: PsiDirectory
) : HDialogWrapper(project) {

    /**
     * All properties share this graph, so rows bound with visibleIf or bindItem react when another
     * row changes a property.
     */
    private val graph = PropertyGraph()

    /**
     * The name text field edits this property; updateAttributeName and the VERSION preset in init
     * also overwrite it.
     */
    private val attrNameProp = graph.lazyProperty { "" }
    /**
     * Stays null until a type is chosen in typeEditor; the type row's apply validation rejects
     * null.
     */
    private val attrTypeProp = graph.lazyProperty<Datatype?> { null }
    /**
     * Read only when the collection type is Map; otherwise getKeyTypeFqn ignores it.
     */
    private val keyTypeProp = graph.lazyProperty<Datatype?> { null }
    private val mutableProp = graph.lazyProperty { true }

    /**
     * Mirrors the attribute name text through the name field's listener. When empty,
     * createFieldModel makes no FieldModel unless the target type is not IMPLICIT.
     */
    private val fieldNameProp = graph.lazyProperty { "" }
    private val writeTypeProp = graph.lazyProperty { MongoWriteType.NON_NULL }
    private val targetTypeProp = graph.lazyProperty { FieldTargetType.IMPLICIT }

    /**
     * Controls whether the index name and unique rows are visible and whether createIndexedModel
     * returns a model.
     */
    private val indexedProp = graph.lazyProperty { false }
    /**
     * Refilled as "idx_" plus the field name on every field name edit, e.g. "price" gives
     * "idx_price". A hand-typed value is replaced by the next field name edit.
     */
    private val indexNameProp = graph.lazyProperty { "" }
    private val indexUniqueProp = graph.lazyProperty { false }

    /**
     * Single means a plain value; any other choice wraps the type in a collection.
     */
    private val collectionTypeProp = graph.lazyProperty { CollectionType.Single }
    private val lazyProp = graph.lazyProperty { false }
    /**
     * Holds the full lookup expression built by the lookup combo; stays empty until an item is
     * selected there.
     */
    private val lookupProp = graph.lazyProperty { "" }

    private val createFieldProp = graph.lazyProperty { true }

    /**
     * mapNotNull drops unnamed attributes, so only real names count as duplicates in
     * nameValidator.
     */
    private val existingAttributeNames = documentPsi.allAttributes.mapNotNull { it.name }
    private val existingInheritanceAttributeNames = documentPsi.inheritedAttributes.mapNotNull { it.name }

    /**
     * Used with matches(), so the whole name must fit: one or more lowercase letters, then word
     * characters. "myField" and "a1" pass; "MyField", "1a" and "my-field" fail, and so does the
     * empty string.
     */
    private val pattern = Regex("\\b[a-z]+[\\w\\d_]*")

    /**
     * Defaults to STRING; the id combo also offers null, which makes getAttributeTypeFqn return
     * null.
     */
    private val idTypeField = graph.lazyProperty<MongoDocumentCreator.IdType?> { MongoDocumentCreator.IdType.STRING }

    /**
     * Writes the chosen type into attrTypeProp; its kind follows the dialog's attribute kind.
     */
    private val typeEditor =
        MongoEditorTypeFieldWithCreateBtn.create(project, documentPsi, attrTypeProp, attributeType)

    /**
     * Always created as BASIC whatever the dialog kind, since map keys are plain types.
     */
    private val keyTypeEditor = MongoEditorTypeFieldWithCreateBtn.create(
        project,
        documentPsi,
        keyTypeProp,
        NewAttributeType.BASIC
    )

    private val compositeIdClassField = CompositeIdClassField(directory)

    /**
     * Built while the object is constructed, so every property and editor above must already be
     * initialised. The collection combo listener reads dialogPanel only when an event fires, after
     * this assignment.
     */
    private val dialogPanel: DialogPanel = AttributePanelBuilder().build()

    init {
        title = "New ${attributeType.id} Attribute"

        // Version attributes start with both the attribute name and the field name set to
        // "version".
        if (attributeType == NewAttributeType.VERSION) {
            listOf(attrNameProp, fieldNameProp).forEach {
                it.set("version")
            }
        }

        setWidth(500)

        // init() assembles the dialog window and asks createCenterPanel for content, which returns
        // the panel already built.
        init()
    }

    override fun createCenterPanel() = dialogPanel

    /**
     * Only the two reference kinds have their own help topic; every other kind uses the inherited
     * help id.
     */
    override fun getHelpId() = when (attributeType) {
        NewAttributeType.DB_REF ->
            SpringHelpConstants.MongoDB.dbRef
        NewAttributeType.DOCUMENT_REFERENCE ->
            SpringHelpConstants.MongoDB.documentReference
        else ->
            super.getHelpId()
    }

    /**
     * Deferred to the event queue so it runs after rows have been shown or hidden. It keeps the
     * width, sets the height to 0, and does nothing before the window is showing.
     */
    override fun updateSizeDialog() = SwingUtilities.invokeLater {
        val window = window
        if (window != null && window.isShowing) {
            window.setSize(window.width, 0)
        }
    }

    /**
     * Reads every property at call time; nothing here runs the apply validations again.
     */
    fun createAttributeModel() = MongoAttributeModel(attributeType).also { model ->
        model.collectionType = getCollectionType()
        model.type = getAttributeTypeFqn()
        model.keyType = getKeyTypeFqn()
        model.name = attrNameProp.get()
        model.mutable = mutableProp.get()
        model.isCreatedField = createFieldProp.get()
        model.fieldModel = createFieldModel()
        model.referenceModel = createReferenceModel()
        model.indexedModel = createIndexedModel()
    }

    /**
     * Single gives null. Other choices are looked up by their enum name, e.g. CollectionType.Map
     * looks up getByClassname("Map").
     */
    private fun getCollectionType(): Datatypes.CollectionDatatype? = collectionTypeProp.get()
        .takeUnless { it == CollectionType.Single }
        ?.let { Datatypes.CollectionDatatype.getByClassname(it.name) }

    /**
     * Non-id kinds use the chosen type. For id kinds, CUSTOM takes the composite id class text,
     * and any other choice takes its datatype fqn; a null choice yields null through the safe
     * calls.
     */
    private fun getAttributeTypeFqn(): String? = if (!NewAttributeType.isId(attributeType)) {
        attrTypeProp.get()?.fqn
    } else {
        when (idTypeField.get()) {
            MongoDocumentCreator.IdType.CUSTOM -> {
                compositeIdClassField.text
            }
            else -> {
                idTypeField.get()?.datatype?.fqn
            }
        }
    }

    /**
     * Returns null for every collection type except Map, even if the key editor holds a value.
     */
    private fun getKeyTypeFqn(): String? = collectionTypeProp.get()
        .takeIf { it == CollectionType.Map }
        ?.let { keyTypeProp.get()?.fqn }

    /**
     * Id and transient attributes never get a FieldModel. Otherwise one is made when a field name
     * is given or the target type is explicit. nullize turns an empty name into null, so an empty
     * name with a non-IMPLICIT target type gives FieldModel(null, ...).
     */
    private fun createFieldModel(): FieldModel? = if (!NewAttributeType.isId(attributeType)
        && !NewAttributeType.isTransient(attributeType)
        && (fieldNameProp.get().isNotEmpty() || targetTypeProp.get() != FieldTargetType.IMPLICIT)) {

        FieldModel(
            fieldNameProp.get().nullize(),
            targetType = targetTypeProp.get(),
            write = writeTypeProp.get()
        )
    } else {
        null
    }

    /**
     * A ReferenceModel is always returned, even for kinds that are not references; for those kinds
     * the reference type is null.
     */
    private fun createReferenceModel() = ReferenceModel(
        getReferenceType(),
        null,
        lazyProp.get(),
        null,
        getLookupValue(),
        null
    )

    /**
     * The default "_id" expression counts as no lookup. Picking "_id" in the combo returns null,
     * while picking "owner" returns "{ 'owner' : ?#{#target} }".
     */
    private fun getLookupValue() = lookupProp.get().takeIf {
        it.isNotEmpty() && it != "{ '_id' : ?#{#target} }"
    }

    private fun getReferenceType() = when (attributeType) {
        NewAttributeType.DB_REF ->
            MongoReferenceType.DBRef
        NewAttributeType.DOCUMENT_REFERENCE ->
            MongoReferenceType.DocumentReference
        else ->
            null
    }

    /**
     * Null unless Indexed is checked; an empty index name becomes null through nullize.
     */
    private fun createIndexedModel() = indexedProp.get().takeIf { it }?.let {
        IndexedModel(
            unique = indexUniqueProp.get(),
            name = indexNameProp.get().nullize()
        )
    }

    /**
     * Builds the panel layout for the dialog's attribute kind and wires the listeners that link
     * the properties; rows appear in the order they are added.
     */
    private inner class AttributePanelBuilder {

        /**
         * Set only when the lookup row is built, which only the document reference panel does. For
         * other kinds it stays null and updateLookupComboBox does nothing.
         */
        private var lookupComboBox: ComboBox<String>? = null

        /**
         * This when is an expression with no else branch, so a new NewAttributeType value needs a
         * branch here.
         */
        fun build() = when (attributeType) {
            NewAttributeType.BASIC ->
                createBasicPanel()
            NewAttributeType.EMBEDDED ->
                createEmbeddedPanel()
            NewAttributeType.DB_REF ->
                createDbRefPanel()
            NewAttributeType.DOCUMENT_REFERENCE ->
                createDocumentReferencePanel()
            NewAttributeType.ID ->
                createIdPanel()
            NewAttributeType.TRANSIENT ->
                createTransientPanel()
            NewAttributeType.VERSION ->
                createVersionPanel()
        }

        private fun createBasicPanel() = panel {
            typeField(this)
            nameField(this)
            mutableField(this)
            fieldNameField(this)
            writeField(this)
            targetTypeField(this)
            createIndexedFields(this)
        }

        /**
         * Same as the basic layout, but the type is preceded by the collection type and map key
         * type rows.
         */
        private fun createEmbeddedPanel() = panel {
            createTypeFields(this)
            nameField(this)
            mutableField(this)
            fieldNameField(this)
            writeField(this)
            targetTypeField(this)
            createIndexedFields(this)
        }

        /**
         * Adds the lazy row and has no target type row, so targetTypeProp keeps its IMPLICIT
         * default.
         */
        private fun createDbRefPanel() = panel {
            createTypeFields(this)
            nameField(this)
            mutableField(this)
            lazyField(this)
            fieldNameField(this)
            writeField(this)
            createIndexedFields(this)
        }

        /**
         * Like the DBRef layout, plus the lookup row, the only place lookupComboBox gets assigned.
         */
        private fun createDocumentReferencePanel() = panel {
            createTypeFields(this)
            nameField(this)
            mutableField(this)
            lazyField(this)
            fieldNameField(this)
            writeField(this)
            lookupField(this)
            createIndexedFields(this)
        }

        /**
         * The id layout has no field name row, and createFieldModel returns null for ids anyway.
         * The shared left gap lines up the id type, name and mutable rows.
         */
        private fun createIdPanel() = panel {
            val leftGap = UnscaledGaps(JBUI.scale(6), JBUI.scale(3), JBUI.scale(6))
            idTypeField(this, leftGap)
            customIdType(this)
            nameField(this, leftGap)
            mutableField(this, leftGap)
        }

        /**
         * No field name row here, and createFieldModel returns null for transient attributes
         * whatever the properties hold.
         */
        private fun createTransientPanel() = panel {
            typeField(this)
            nameField(this)
            mutableField(this)
            createField(this)
        }

        /**
         * No mutable row, so mutableProp keeps its default of true.
         */
        private fun createVersionPanel() = panel {
            typeField(this)
            nameField(this)
            fieldNameField(this)
        }

        /**
         * The key type row sits between collection type and type and shows only for Map.
         */
        private fun createTypeFields(panel: Panel) {
            collectionTypeField(panel)
            keyTypeField(panel)
            typeField(panel)
        }

        private fun createIndexedFields(panel: Panel) {
            indexedField(panel)
            indexField(panel)
            uniqueField(panel)
        }

        /**
         * Visible only while indexedProp is true.
         */
        private fun uniqueField(panel: Panel)  {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.unique")) {
                checkBox(" ")
                    .bindSelected(indexUniqueProp)
            }.visibleIf(indexedProp)
        }

        private fun indexField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.index.name")) {
                textField().align(AlignX.FILL)
                    .bindText(indexNameProp)
            }.visibleIf(indexedProp)
        }

        /**
         * Checking or unchecking shows or hides the index rows, so the window is resized.
         */
        private fun indexedField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.indexed")) {
                checkBox(" ")
                    .bindSelected(indexedProp)
                    .component
                    .addItemListener {
                        updateSizeDialog()
                    }
            }
        }

        private fun targetTypeField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.target.type")) {
                comboBox(FieldTargetType.values().asList())
                    .align(AlignX.FILL)
                    .bindItem(targetTypeProp)
            }
        }

        /**
         * Each radio button writes writeTypeProp as soon as it is selected, so the property is
         * current before apply. The group binding also syncs the property with the buttons.
         */
        private fun writeField(panel: Panel) {
            panel.buttonsGroup {
                row(SpringBundle.title("spring.mongodb.attribute.dialog.write.type")) {
                    MongoWriteType.values().forEach { type ->
                        radioButton(type.name, type)
                            .applyToComponent {
                                addItemListener {
                                    if (it.stateChange == ItemEvent.SELECTED) {
                                        writeTypeProp.set(type)
                                    }
                                }
                            }
                    }
                    cell(writeTypeHelp())
                }
            }.bind(MutableProperty({ writeTypeProp.get() }, { writeTypeProp.set(it) }), MongoWriteType::class.java)
        }

        /**
         * Each kind of document change recomputes the index name from the whole text. Blank text,
         * including whitespace only, clears it.
         */
        private fun fieldNameField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.field.name")) {
                textField()
                    .align(AlignX.FILL)
                    .bindText(fieldNameProp)
                    .applyToComponent {
                        val component = this

                        document.addDocumentListener(object : DocumentListener {
                            override fun changedUpdate(e: DocumentEvent) {
                                val text = component.text

                                indexNameProp.set(if (text.isBlank()) {
                                    ""
                                } else {
                                    "idx_${text}"
                                })
                            }

                            override fun insertUpdate(e: DocumentEvent) {
                                val text = component.text

                                indexNameProp.set(if (text.isBlank()) {
                                    ""
                                } else {
                                    "idx_${text}"
                                })
                            }

                            override fun removeUpdate(e: DocumentEvent) {
                                val text = component.text

                                indexNameProp.set(if (text.isBlank()) {
                                    ""
                                } else {
                                    "idx_${text}"
                                })
                            }

                        })
                    }
            }
        }

        /**
         * gaps is null unless a layout such as the id panel passes its left gap.
         */
        private fun mutableField(panel: Panel, gaps: UnscaledGaps? = null) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.mutable")) {
                checkBox(" ").bindSelected(mutableProp).withCustomGaps(gaps)
            }
        }

        private fun lazyField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.lazy")) {
                checkBox(" ").bindSelected(lazyProp)
            }
        }

        /**
         * Focused first for simple kinds, required, and checked by nameValidator on apply. Every
         * edit copies the text into fieldNameProp, which in turn refills the index name: typing
         * "price" gives field "price" and index "idx_price".
         */
        private fun nameField(panel: Panel, gaps: UnscaledGaps? = null) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.name")) {
                textField().align(AlignX.FILL).bindText(attrNameProp)
                    .focusedIf { NewAttributeType.isSimpleType(attributeType) }
                    .mandatory()
                    .nameValidator()
                    .withCustomGaps(gaps)
                    .applyToComponent {
                        val component = this

                        document.addDocumentListener(object : DocumentListener {
                            override fun changedUpdate(e: DocumentEvent) {
                                fieldNameProp.set(component.text)
                            }

                            override fun insertUpdate(e: DocumentEvent) {
                                fieldNameProp.set(component.text)
                            }

                            override fun removeUpdate(e: DocumentEvent) {
                                fieldNameProp.set(component.text)
                            }
                        })
                    }
            }
        }

        /**
         * Checks run in order: the document's own names, then inherited names, then the naming
         * pattern. The first failure is the one reported.
         */
        private fun Cell<JBTextField>.nameValidator(): Cell<JBTextField> = this.validationOnApply {
            val text = it.text
            when {
                existingAttributeNames.contains(text) ->
                    error(EntityResourceBundle.message("ExistingAttributeNameValidator.errorMessage"))
                existingInheritanceAttributeNames.contains(text) ->
                    error(EntityResourceBundle.message("AttributePropertiesPanel.attributeExists", text))
                !pattern.matches(text) ->
                    error(SpringBundle.message("spring.mongodb.attribute.dialog.camel.case.validation"))
                else ->
                    null
            }
        }

        /**
         * Required on apply. Every edit in the type editor recomputes the suggested attribute name
         * and refreshes the lookup choices.
         */
        private fun typeField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.type")) {
                cell(typeEditor)
                    .align(AlignX.FILL)
                    .validationOnApply {
                        if (attrTypeProp.get() == null) {
                            ValidationInfo("Is required", typeEditor.childComponent)
                        } else {
                            null
                        }
                    }
                    .applyToComponent {
                        (typeEditor.childComponent as MongoEditorTypeField)
                            .addDocumentListener(object : com.intellij.openapi.editor.event.DocumentListener {
                                override fun documentChanged(event: com.intellij.openapi.editor.event.DocumentEvent) {
                                    // Uses the current collection type, so a non-Single collection
                                    // gets a plural name.
                                    collectionTypeProp.get().run {
                                        updateAttributeName(this)
                                    }
                                    updateLookupComboBox()
                                }
                            })
                    }
            }
        }

        /**
         * Works only when the lookup combo exists and is visible, and the chosen type resolves to
         * a class. It then replaces all items with "_id" followed by the class's persistent non-id
         * fields from allFields, which includes inherited fields.
         */
        private fun updateLookupComboBox() {
            lookupComboBox?.takeIf { it.isVisible }?.run {
                val attrType = attrTypeProp.get() ?: return@run
                val psiClassType = attrType as? PsiClassType ?: return@run
                val psiClass = psiClassType.resolve() ?: return@run

                removeAllItems()
                addItem("_id")
                psiClass.allFields.asSequence()
                    .filter { it.isValidMongoAttribute() }
                    .map { it.name }
                    .forEach {
                        addItem(it)
                    }
            }
        }

        /**
         * Visible only while the CUSTOM id type is selected.
         */
        private fun customIdType(panel: Panel) {
            panel.row(EntityResourceBundle.title("custom.class")) {
                cell(compositeIdClassField)
                    .align(AlignX.FILL)
            }.visibleIf(idTypeField) { idTypeField.get() == MongoDocumentCreator.IdType.CUSTOM }
        }

        /**
         * A field qualifies as a lookup target only if it is persistent and not the id.
         */
        private fun PsiField.isValidMongoAttribute() = PojoBeanUtils.isPersistentAttribute(this) &&
                !PojoBeanUtils.isIdAttr(this)

        private fun collectionTypeField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.collection.type")) {
                comboBox(CollectionType.values().toList())
                    .focusedIf { NewAttributeType.isCollectionType(attributeType) }
                    .align(AlignX.FILL)
                    .bindItem(collectionTypeProp)
                    .applyToComponent {
                        // Relabels the type row. The search matches exact label text among the
                        // panel's direct components; if no label matches, nothing changes.
                        addItemListener {
                            if (it.stateChange == ItemEvent.SELECTED) {
                                val collectionType = it.item

                                // For maps the type row is relabelled as the value type
                                val labelList = mutableListOf("Value type:", "Type:")

                                // For Map the list is reversed, so "Type:" is found and renamed
                                // "Value type:". Any other choice renames "Value type:" back to
                                // "Type:".
                                if (collectionType == CollectionType.Map) {
                                    labelList.reverse()
                                } else {
                                    // Resizes only when a non-Map choice is made, since that may
                                    // hide the key type row.
                                    updateSizeDialog()
                                }

                                dialogPanel.components.asSequence()
                                    .filterIsInstance<JLabel>()
                                    .find { lab -> lab.text == labelList.first() }
                                    ?.text = labelList.last()
                            }
                        }
                        // A second listener renames the attribute, singular or plural, to match
                        // the selected collection type.
                        addItemListener({
                            if (it.stateChange == ItemEvent.SELECTED) {
                                // Falls back to the property's current value if the event item is
                                // not a CollectionType.
                                val collection = if (it.item is CollectionType) {
                                    it.item as CollectionType
                                } else {
                                    collectionTypeProp.get()
                                }
                                updateAttributeName(collection)
                            }
                        })
                    }
            }
        }

        /**
         * Simple kinds keep the name the user typed. Other kinds get it overwritten from the
         * type's class name: "Address" becomes "address" for Single, or the pluralForm of
         * "address" otherwise. A null type or class name leaves the name unchanged.
         */
        private fun updateAttributeName(collectionType: CollectionType) {
            if (NewAttributeType.isSimpleType(attributeType)) {
                return
            }
            attrTypeProp.get()?.className?.let {
                val decapitalized = it.decapitalize()
                attrNameProp.set(if (collectionType == CollectionType.Single) {
                    decapitalized
                } else {
                    decapitalized.pluralForm()
                })
            }
        }

        /**
         * Visible only while Map is selected.
         */
        private fun keyTypeField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.key.type")) {
                cell(keyTypeEditor)
                    .align(AlignX.FILL)
            }.visibleIf(collectionTypeProp) { collectionTypeProp.get() == CollectionType.Map }
        }

        /**
         * The label previews the expression and starts with the default "_id" form. Selecting
         * "owner" shows and stores "{ 'owner' : ?#{#target} }".
         */
        private fun lookupField(panel: Panel) {
            val lookupLabel = JBLabel("{ '_id' : ?#{#target} }", UIUtil.ComponentStyle.REGULAR)

            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.lookup")) {
                comboBox(listOf("_id"))
                    .align(AlignX.FILL)
                    .applyToComponent {
                        // Kept so updateLookupComboBox can refill the items when the type changes.
                        lookupComboBox = this

                        addItemListener {
                            if (it.stateChange == ItemEvent.SELECTED && it.item is String) {
                                val value = "{ '${it.item}' : ?#{#target} }"
                                lookupLabel.text = value
                                lookupProp.set(value)
                            }
                        }
                        renderer = LookupFieldCellRender()
                    }
            }

            // A row with an empty label shows the preview under the combo; the label is disabled
            // so it reads as display only.
            panel.row("") {
                cell(lookupLabel)
                    .customize(UnscaledGaps(0))
                    .applyToComponent {
                        isEnabled = false
                    }
            }
        }

        /**
         * Used only by the transient layout; its value goes straight to isCreatedField.
         */
        private fun createField(panel: Panel) {
            panel.row(SpringBundle.title("spring.mongodb.attribute.dialog.create.field")) {
                checkBox(" ").bindSelected(createFieldProp)
            }
        }

        private fun idTypeField(panel: Panel, leftGap: UnscaledGaps) {
            panel.row(EntityResourceBundle.title("id.type")) {
                // A null entry comes first, so no id type can be chosen; the creation dialog's
                // renderer draws each entry.
                comboBox(listOf(null) + MongoDocumentCreator.IdType.values().toList())
                    .focusedIf { NewAttributeType.isId(attributeType) }
                    .bindItem(idTypeField)
                    .customize(leftGap)
                    .align(AlignX.FILL)
                    .applyToComponent {
                        renderer = MongoDocumentCreationDialog.IdTypeRenderer()
                    }
            }
        }

        private fun writeTypeHelp() = ContextHelpLabel.create(SpringBundle.title("spring.mongodb.attribute.dialog.write.type.help"))

        /**
         * Draws "_id" greyed to set it apart from field names. A null value draws nothing.
         */
        private inner class LookupFieldCellRender : ColoredListCellRenderer<String>() {

            override fun customizeCellRenderer(list: JList<out String>, value: String?, index: Int,
                                               selected: Boolean, hasFocus: Boolean) {
                value ?: return
                if (value == "_id") {
                    append(value, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                } else {
                    append(value)
                }
            }
        }
    }
}
