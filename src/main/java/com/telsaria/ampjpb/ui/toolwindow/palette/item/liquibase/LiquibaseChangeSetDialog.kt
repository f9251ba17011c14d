/*
 * An abstract dialog that lets the user either pick an existing change set from a Liquibase
 * changelog or create a new one, and then writes a change into it. createCenterPanel fills the
 * combo box with the changelog's change sets plus a "create new" entry, and builds the form
 * through overridable hooks. ChangeSetListener then fills and enables or disables the id and
 * author fields to match the selection. On commit, commitWithAction creates a changeSet tag if the
 * new entry is chosen, finds that tag again by its id, and hands it to commitWithChangeSetNN,
 * which subclasses override. tagName chooses the changeset template settings and the rollback
 * behaviour.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.config.ChangesetTemplateConfig
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.node.LiquibaseTagSection
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel

abstract class LiquibaseChangeSetDialog(
        project: Project,
        protected val dbChangeLog: DatabaseChangeLog
) : LiquibaseDialog(project) {
    companion object {
        /**
         * A single shared sentinel whose null changeSet means "create a new change set". Its
         * caption replaces the id in the list.
         */
        val NEW_CHANGE_SET = ChangeSetWrapItem(null, "Create new change set")
        val CHANGE_SET_CAPTION = LiquibaseResourceBundle.title("change.set")
        val ID_CAPTION = LiquibaseResourceBundle.title("id")
        val AUTHOR_CAPTION = LiquibaseResourceBundle.title("author")
    }

    /**
     * Subclasses override this to pick the template in liquibaseChangesetTemplates by name. When
     * no template matches, a default ChangesetTemplateConfig is used.
     */
    protected open val tagName = ""

    val changeSetField = ComboBox<ChangeSetWrapItem>()

    val idField = JBTextField()
    val authorField = JBTextField()

    /**
     * Runs after initFormBuilder, so a caller can append extra rows below the subclass's fields.
     * It has to be set before createCenterPanel runs.
     */
    var postInitFormBuilderCallback: ((FormBuilder) -> Unit)? = null

    /**
     * Assigned only in createCenterPanel, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainPanel: JPanel

    open fun selectChangeSet(changeSetId: String) {
        val itemCount = changeSetField.itemCount
        for (i in 0..itemCount) {
            val changeSetWrapItem = changeSetField.getItemAt(i)
            // Matches on the wrapped change set's id. The new-entry sentinel has a null id, so it
            // never matches, and the first matching item wins.
            if (changeSetWrapItem != null && changeSetWrapItem.getId() == changeSetId) {
                changeSetField.selectedItem = changeSetWrapItem
                break
            }
        }
    }

    override fun createCenterPanel(): JComponent? {
        // The listener is registered before the items are added. That way the selection changes
        // made while filling the list, ending with the switch to NEW_CHANGE_SET, already fill in
        // the id and author fields.
        changeSetField.addActionListener(ChangeSetListener())
        changeSetField.renderer = object : ColoredListCellRenderer<ChangeSetWrapItem?>() {
            override fun customizeCellRenderer(
                list: JList<out ChangeSetWrapItem?>,
                value: ChangeSetWrapItem?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                val changeSetCaption = value?.toString() ?: "<no id>"
                append(changeSetCaption, SimpleTextAttributes.REGULAR_ATTRIBUTES)

                // Adds a grey hint naming the first child tag of the change set. For example,
                // children createTable and addColumn render as "id (createTable, ...)", with the
                // section name prefixed as "name:createTable" when getPresentableName returns one.
                val subTags = value?.changeSet?.xmlTag?.subTags
                if (subTags != null && subTags.isNotEmpty()) {
                    val firstTag = subTags[0]
                    val tagPresentableName = LiquibaseTagSection.getPresentableName(firstTag)
                        ?.let { "$it:${firstTag.localName}" }
                        ?: firstTag.localName
                    val tagName = if (subTags.size > 1) {
                        "$tagPresentableName, ..."
                    } else {
                        tagPresentableName
                    }
                    append(" ($tagName)", SimpleTextAttributes.GRAY_ATTRIBUTES)
                }
            }
        }
        // Existing change sets appear in changelog order, and the new entry is always last and
        // preselected.
        for (changeSet in dbChangeLog.changeSets) {
            changeSetField.addItem(ChangeSetWrapItem(changeSet))
        }
        changeSetField.addItem(NEW_CHANGE_SET)
        changeSetField.selectedItem = NEW_CHANGE_SET
        val formBuilder = createFormBuilder()
        initFormBuilder(formBuilder)
        postInitFormBuilderCallback?.invoke(formBuilder)
        val formPanel = formBuilder.panel
        val panel = BorderLayoutPanel()
        panel.addToTop(formPanel)
        mainPanel = panel
        return mainPanel
    }

    protected open fun createFormBuilder(): FormBuilder {
        return FormBuilder.createFormBuilder()
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return idField
    }

    protected open fun initFormBuilder(formBuilder: FormBuilder) {
        addChangeSetFields(formBuilder)
    }

    protected open fun addChangeSetFields(formBuilder: FormBuilder) {
        formBuilder.addLabeledComponent(CHANGE_SET_CAPTION, changeSetField)
            .addLabeledComponent(ID_CAPTION, idField)
            .addLabeledComponent(AUTHOR_CAPTION, authorField)
            .addSeparator()
    }

    /**
     * Uses the current time in milliseconds followed by a literal "-1", so 1234 becomes "1234-1".
     */
    private fun generateId(): String {
        val currentTime = System.currentTimeMillis()
        return "$currentTime-${1}"
    }

    /**
     * presentationText defaults to the change set's id, and NEW_CHANGE_SET passes a caption
     * instead.
     */
    class ChangeSetWrapItem(
            val changeSet: ChangeSet?,
            private val presentationText: String? = changeSet?.id?.value
    ) {
        override fun toString(): String {
            return presentationText ?: "<no id>"
        }

        fun getId(): String? {
            return changeSet?.id?.value
        }
    }

    inner class ChangeSetListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val selectedItem = changeSetField.getSelectedItemTyped<ChangeSetWrapItem>()
                ?: return
            val changeSet = selectedItem.changeSet
            // The id and author can be edited only for a new change set; an existing one shows its
            // own values read-only.
            idField.isEnabled = changeSet == null
            authorField.isEnabled = changeSet == null
            if (changeSet == null) {
                authorField.text = LiquibaseManager.getInstance(project).getChangeSetAuthor()
                idField.text = generateId()
            } else {
                idField.text = changeSet.id.value
                authorField.text = changeSet.author.value
            }
        }
    }

    /**
     * Returns null both when nothing is selected and when the new-change-set entry is selected.
     */
    val selectedChangeSet: ChangeSet?
        get() {
            return changeSetField.getSelectedItemTyped<ChangeSetWrapItem>()?.changeSet
        }

    override fun doValidateAll(): List<ValidationInfo> {
        // Copies the base checks into a nullable list so the required-field results can be added.
        // filterNotNull then drops the null entries.
        val result = mutableListOf<ValidationInfo?>(*super.doValidateAll().toTypedArray())
        result += idField.validateRequiredField(ID_CAPTION)
        result += authorField.validateRequiredField(AUTHOR_CAPTION)
        return result.filterNotNull()
    }

    override fun commit() {
        val selectedItem = changeSetField.getSelectedItemTyped<ChangeSetWrapItem>()
            ?: throw IllegalArgumentException("Change set is null")
        val changeSet = selectedItem.changeSet
        commitWithAction(changeSet) {
            commitWithChangeSetNN(it)
        }
    }

    protected open fun createPreconditions(): XmlBuilder? {
        return null
    }

    /**
     * Does nothing by default; subclasses add their change tags to the given change set here.
     */
    open fun commitWithChangeSetNN(changeSet: ChangeSet) {
    }

    protected open fun commitWithAction(
        changeSet: ChangeSet?,
        commitTagDocument: Boolean = false,
        action: (ChangeSet) -> Unit
    ) {
        // When asked, commits any pending document edits for the existing change set's file so its
        // PSI is in sync before the write commands below.
        if (changeSet != null && commitTagDocument) {
            val changeSetTag = changeSet.xmlTag
            if (changeSetTag != null) {
                val documentManager = PsiDocumentManager.getInstance(project)
                val changeSetDocument = documentManager.getDocument(changeSetTag.containingFile)
                if (changeSetDocument != null) {
                    documentManager.commitDocument(changeSetDocument)
                }
            }
        }

        val migrationConfig = DatabaseMigrationConfig.getInstance(project).state
        val templateConfig = DatabaseMigrationConfig.getInstance(project).state.liquibaseChangesetTemplates
            .firstOrNull { it.name == tagName }
            ?: ChangesetTemplateConfig()

        val writeCommandAction = WriteCommandAction.writeCommandAction(project)

        // The trimmed id is read once and used both as the new tag's id attribute and to find that
        // tag again in the second write command.
        val changeSetId = idField.text.trim()

        // Creating the tag and running the action are two separate write commands. The second one
        // looks the new change set up again through dbChangeLog.changeSets.
        if (changeSet == null) {
            writeCommandAction
                .withName("Create Change Set")
                .run {
                    // Throws a NullPointerException if the changelog has no XML tag.
                    val tag = addSubTag(dbChangeLog.xmlTag!!, "changeSet")
                    tag.setAttributeEscape("id", changeSetId)

                    val authorText = authorField.text.trim()
                    tag.setAttributeEscape("author", authorText)

                    // These flags are nullable Booleans, so both null and false leave the
                    // attribute out.
                    if (templateConfig.runOnChange == true)
                        tag.setAttributeEscape("runOnChange", "true")
                    if (templateConfig.failOnError == true)
                        tag.setAttributeEscape("failOnError", "true")

                    if (templateConfig.createPrecondition) {
                        // The default createPreconditions returns null, in which case no
                        // precondition is added.
                        createPreconditions()?.addTo(tag)
                    }
                    if (migrationConfig.isCreateRollback) {
                        if (!LiquibaseConstant.isAutoRollbackSupported(tagName)) {
                            tag.addSubTag(tag.createChildTag("rollback", null,
                                    "<!--TODO-->", false), false)
                        }
                    }
                }
        }

        writeCommandAction
            .withName("Create ${getLiquibaseHelp()}")
            .run {
                if (changeSet == null) {
                    // The change set was just created above; look it up by its id
                    val newChangeSet = dbChangeLog.changeSets.firstOrNull { it.id.value == changeSetId }
                    // If no change set with that id is found, the action is silently skipped.
                    if (newChangeSet != null) {
                        action(newChangeSet)
                    }
                } else {
                    action(changeSet)
                }
            }
    }

    /**
     * Returns null when the change set has no XML tag.
     */
    fun addSubTag(changeSet: ChangeSet, tagName: String): XmlTag? =
        changeSet.xmlTag?.let { addSubTag(it, tagName) }

    /**
     * Without a distinct JVM name, this extension would compile to the same signature as the
     * member addSubTag(ChangeSet, String, Map, Boolean) below.
     */
    @JvmName("addSubTagExt")
    protected fun ChangeSet.addSubTag(
        tagName: String,
        attributes: Map<String, String>,
        isAddBlankValue: Boolean = false
    ) =
        addSubTag(this, tagName)?.apply {
            for ((key, value) in attributes) {
                // Blank values are skipped unless isAddBlankValue is set. For example,
                // {tableName=users, schemaName=""} writes only tableName.
                if (isAddBlankValue || value.isNotBlank()) {
                    setAttributeEscape(key, value)
                }
            }
        }

    protected fun addSubTag(
        changeSet: ChangeSet,
        tagName: String,
        attributes: Map<String, String>,
        isAddBlankValue: Boolean = false
    ) = changeSet.addSubTag(tagName, attributes, isAddBlankValue)

    /**
     * Copies property tags from another changelog tag into this changelog. It does nothing when
     * this changelog has no tag or the source has no properties.
     */
    protected fun addPropertyTags(tableChangeLog: XmlTag) {
        val dbChangeLogTag = dbChangeLog.xmlTag ?: return
        val newPropertyTags = tableChangeLog.findSubTags("property")
        if (newPropertyTags.isEmpty()) return
        val dbChangeLogPropTags = dbChangeLogTag.findSubTags("property")

        val toCreatePropertyTags = newPropertyTags.filter { propTag ->
            val propName = propTag.getAttributeValue("name")
            val propDbms = propTag.getAttributeValue("dbms")
            // A property is skipped only when an existing one matches both name and dbms, ignoring
            // case. Two missing dbms attributes count as equal, so a second "schema" property with
            // no dbms is not copied.
            dbChangeLogPropTags.all {
                !it.getAttributeValue("name").equals(propName, true) ||
                        !it.getAttributeValue("dbms").equals(propDbms, true)
            }
        }
        WriteCommandAction.writeCommandAction(project).run {
            for (propTag in toCreatePropertyTags) {
                // The true flag inserts each property as the first child, so copied properties end
                // up ahead of the change sets.
                dbChangeLogTag.addSubTag(propTag, true)
            }
        }
    }
}
