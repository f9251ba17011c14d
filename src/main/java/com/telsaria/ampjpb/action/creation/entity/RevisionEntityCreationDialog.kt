/*
 * Collects the settings for a new Hibernate Envers revision entity: class name, an optional parent
 * entity, table name, revision listener, and the type and name of the revision number and
 * timestamp attributes. Swing fields hold the input, and private properties wrap them as typed
 * values. The constructor sets the defaults, fills the parent combo box and wires the listener
 * that shows or hides the attribute rows, and only then calls the base init(). createResult turns
 * the inputs into an entity model and passes it, with the chosen directory, listener and language,
 * to the RevisionEntityCreator for that language.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.JpaEntityComboBox
import com.telsaria.ampjpb.ui.entity.RevisionListenerComboBox
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.ui.SeparatorFactory
import com.intellij.ui.components.JBTextField
import java.util.function.Predicate
import javax.swing.JComponent
import net.miginfocom.layout.CC

class RevisionEntityCreationDialog(project: Project, psiDirectory: PsiDirectory) :
    ClassAndPackageCreationDialog<PsiClass>(
        project, psiDirectory, EntityResourceBundle.message("create.revision.entity")
    ) {

    companion object {
        /**
         * RECENT_KEY is returned by getPackageRecentKey; the four row keys below are given to
         * addComponent and later to setVisible, so each attribute row can be hidden by key.
         */
        private const val RECENT_KEY: String = "RevisionEntityCreationDialog.RecentKey"
        private const val REVISION_NUMBER_NAME: String = "RevisionNumberName"
        private const val REVISION_NUMBER_TYPE: String = "RevisionNumberType"
        private const val REVISION_TIMESTAMP_NAME: String = "RevisionTimestampName"
        private const val REVISION_TIMESTAMP_TYPE: String = "RevisionTimestampType"
    }

    private val tableNameField = JBTextField()
    private val revisionTimestampAttrNameField = JBTextField()
    /**
     * Accepts a null selection, set in the constructor, meaning the entity has no parent.
     */
    private val parentField = JpaEntityComboBox(project)

    private val revisionNumberSeparator = SeparatorFactory.createSeparator(EntityResourceBundle.message("revision.number"), null)
    private val revisionNumberAttrNameField = JBTextField()
    private val revisionNumberTypePanel = RadioButtonPanel(
        listOf(BasicDatatype.PInt, BasicDatatype.Integer, BasicDatatype.PLong, BasicDatatype.Long)
    )
    private val revisionTimestampSeparator = SeparatorFactory.createSeparator(EntityResourceBundle.message("revision.timestamp"), null)

    // Date is labelled with its fully qualified name, the other types with their plain names
    private val revisionTimestampTypePanel =
        RadioButtonPanel(listOf(BasicDatatype.PLong, BasicDatatype.Long, BasicDatatype.Date, BasicDatatype.SqlDate)) { it: BasicDatatype ->
            if (it.toString() == BasicDatatype.Date.toString()) it.fqn else it.toString()
        }

    /**
     * The Add button opens RevisionListenerCreationDialog through createRevisionListener instead
     * of browsing for an existing listener.
     */
    private val revisionListenerComboBox = ComponentWithBrowseButton(RevisionListenerComboBox(project)) {
        createRevisionListener()
    }.apply { setButtonIcon(AllIcons.General.Add) }

    var tableName: String
        get() = tableNameField.text
        set(value) {
            tableNameField.text = value
        }

    private var revisionNumberName: String
        get() = revisionNumberAttrNameField.text
        set(value) {
            revisionNumberAttrNameField.text = value
        }

    private var revisionNumberType: BasicDatatype
        get() {
            // Non-null assertion: the panel must always hold a selection, which the constructor
            // supplies through DEFAULT_REV_NUMBER_TYPE.
            return revisionNumberTypePanel.selectedItem!!
        }
        set(value) {
            revisionNumberTypePanel.selectedItem = value
        }

    private var revisionTimestampName: String
        get() = revisionTimestampAttrNameField.text
        set(value) {
            revisionTimestampAttrNameField.text = value
        }

    private var revisionTimestampType: BasicDatatype
        get() {
            return revisionTimestampTypePanel.selectedItem!!
        }
        set(value) {
            revisionTimestampTypePanel.selectedItem = value
        }

    /**
     * Defaults are written through the property setters, so they land directly in the text fields
     * and radio panels.
     */
    init {
        isAddSeparator = false
        tableName = "revinfo"
        revisionNumberType = RevisionEntityCreator.DEFAULT_REV_NUMBER_TYPE
        revisionNumberName = "id"
        revisionTimestampType = RevisionEntityCreator.DEFAULT_REV_TIMESTAMP_TYPE
        revisionTimestampName = "timestamp"
        parentField.isAvailableNull = true

        // When DefaultRevisionEntity cannot be found in the project, this block is skipped and the
        // parent combo box is not filled here; otherwise it offers that class plus all its
        // inheritors, each wrapped by EntityPsi.getInstance.
        HProjectUtils.getLibraryClassInAllScope(project, "org.hibernate.envers.DefaultRevisionEntity")?.also { defaultRevisionEntity ->
            parentField.setItems(
                (ClassInheritorsSearch.search(defaultRevisionEntity) + defaultRevisionEntity).map { EntityPsi.getInstance(it) }
            )
        }

        // Own revision attributes are only needed when no parent entity is selected
        parentField.addItemListener {
            // Example: choosing DefaultRevisionEntity makes this false and hides both separators
            // and all four attribute rows; going back to the null entry shows them again, and
            // updateSizeDialog refits the dialog.
            val additionalFieldsVisible = parentField.getSelectedItemTyped() == null

            revisionNumberSeparator.isVisible = additionalFieldsVisible
            setVisible(REVISION_NUMBER_TYPE, additionalFieldsVisible)
            setVisible(REVISION_NUMBER_NAME, additionalFieldsVisible)

            revisionTimestampSeparator.isVisible = additionalFieldsVisible
            setVisible(REVISION_TIMESTAMP_TYPE, additionalFieldsVisible)
            setVisible(REVISION_TIMESTAMP_NAME, additionalFieldsVisible)

            updateSizeDialog()
        }

        init()
    }

    override fun setupTopPanel() {
        addComponent(EntityResourceBundle.title("class.name"), classNameField)

        addComponent(EntityResourceBundle.title("parent"), parentField)

        addComponent(EntityResourceBundle.title("table.name"), tableNameField)

        addComponent(EntityResourceBundle.title("revision.listener"), revisionListenerComboBox)

        // Separators are added straight to mainPanel, spanning the full row, so they have no row
        // key and are toggled by isVisible instead of setVisible.
        mainPanel.add(revisionNumberSeparator, CC().width("100%").spanX().growX().pushX().wrap())

        addComponent(EntityResourceBundle.title("attribute.type"), revisionNumberTypePanel, REVISION_NUMBER_TYPE)
        addComponent(EntityResourceBundle.title("attribute.name"), revisionNumberAttrNameField, REVISION_NUMBER_NAME)

        mainPanel.add(revisionTimestampSeparator, CC().width("100%").spanX().growX().pushX().wrap())

        addComponent(EntityResourceBundle.title("attribute.type"), revisionTimestampTypePanel, REVISION_TIMESTAMP_TYPE)
        addComponent(EntityResourceBundle.title("attribute.name"), revisionTimestampAttrNameField, REVISION_TIMESTAMP_NAME)
    }

    override fun setupComponents() {
        super.setupComponents()
        addLanguageSelectIfNeeded()
        // Runs after super.setupComponents and the language selector, giving a default name based
        // on CustomRevisionEntity that generateUniqueName checks against the current package.
        className = generateUniqueName(packageName, "CustomRevisionEntity")
    }

    override fun getPreferredFocusedComponent(): JComponent? = classNameField

    override fun createResult(): PsiClass? {

        // The revision attribute values are passed even when a parent is chosen and their rows are
        // hidden; the fields keep whatever they last held.
        val parent: Entity? = parentField.getSelectedItemTyped()
        val entityModel = RevisionEntityCreator.createRevisionEntityModel(
            className, packageName, tableName,
            revisionNumberType, revisionNumberName,
            revisionTimestampType, revisionTimestampName,
            parent, project
        )

        // If no creator exists for the selected generation language, the safe call makes
        // createResult return null.
        return RevisionEntityCreator.getInstance(project, generationLanguage.language)
            ?.createRevisionEntity(
                entityModel, selectedDirectory, revisionListenerComboBox.childComponent.getSelectedItemTyped(),
                generationLanguage, project
            )
    }

    override fun getPackageRecentKey(): String = RECENT_KEY

    override fun getClassNameErrorMessage(): String = EntityResourceBundle.message("Validation.entityExists")

    private fun createRevisionListener() {
        // Current class name, project and directory are read into locals and handed to the
        // listener dialog.
        val className = className
        val project = project
        val directory = directory
        RevisionListenerCreationDialog(className, project, directory).showAndGetResult()?.let { revisionListener ->
            val comboBox = revisionListenerComboBox.childComponent
            // The listener list is reloaded before the new listener is added and selected, so the
            // combo box ends on the listener just created.
            comboBox.setRevisionListeners()
            comboBox.addItem(revisionListener)
            comboBox.selectedItem = revisionListener
        }
    }

    /**
     * Only modules for which isHibernateEnversProject returns true count when checking for a
     * source root.
     */
    override fun checkModuleForSourceRoot(): Predicate<Module> = Predicate { HProjectUtils.isHibernateEnversProject(project, it) }
}
