/*
 * Edits reverse-engineering settings: flags, naming rules and a custom naming algorithm stored on
 * the project config state, plus per-DBMS type mapping entries stored on the reverse-engineering
 * state. loadFromState builds one list entry per main database type and fills every widget;
 * picking an entry in the left list binds it to the right-hand ReDatabaseInfoPanel through a card
 * layout. Widget listeners only raise the inherited modified flag. saveToState first validates the
 * algorithm and can throw, then flushes the item panel, writes the list back only when something
 * changed, and copies every widget into project state. dispose must run to release the algorithm
 * editor.
 */
package com.telsaria.ampjpb.ui.settings.re

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.config.ReDatabaseInfo
import com.telsaria.ampjpb.config.ReverseEngineeringConfig
import com.telsaria.ampjpb.config.ReverseEngineeringState
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.re.ReverseCustomNamingService
import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampjpb.ui.RightLabeledHelpPanel
import com.telsaria.ampjpb.ui.StudioForm
import com.telsaria.ampjpb.ui.settings.db.LiquibasePanel
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.SListModelEditor
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.ui.AnActionButton
import com.intellij.ui.JBColor
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListItemEditor

import java.awt.BorderLayout
import java.awt.CardLayout
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Alters parameters, assigned for each dbms, in order to achieve some specific type mapping settings for it.
 */
class ReTypeMappingPanel(project: Project) : LiquibasePanel(project), Disposable {

    /**
     * Reverse-engineering state whose databaseInfos list is read in loadFromState and replaced as
     * a whole in saveToState.
     */
    private val state: ReverseEngineeringState
    /**
     * Project config state; each checkbox, radio group and text field below maps to exactly one
     * property of it.
     */
    private val projectConfigState: ProjectState

    /**
     * Tells the list editor how entries are copied, named and judged empty.
     */
    private val itemEditor: ListItemEditor<ReDatabaseInfo>
    private val editor: SListModelEditor<ReDatabaseInfo>

    /**
     * Edits whichever entry is selected; its databaseInfo is swapped by the list selection
     * listener.
     */
    private val itemPanel: ReDatabaseInfoPanel
    /**
     * Card container that switches between the description label (EMPTY) and the item panel
     * (PANEL).
     */
    private val itemPanelWrapper: JPanel

    private val useLazyField = JBCheckBox(SettingsResourceBundle.message("SettingsPage.useLazy"))
    private val useValidationAnnotationField = JBCheckBox(SettingsResourceBundle.message("SettingsPage.useValidationAnnotation"))
    private val unpluralizeTableName = JBCheckBox(SettingsResourceBundle.message("SettingsPage.unpluralizeTableName"))
    private val mapReferencesToBasicType = JBCheckBox(SettingsResourceBundle.message("SettingsPage.mapReferencesToBasicType"))
    private val useIdeaUltimateIntegration = JBCheckBox(SettingsResourceBundle.message("use.idea.ultimate.integration"))
    private val commentSavingStrategy = EnumRadioButtonGroup(ProjectState.CommentSavingStrategy::class.java)
    private val namingStrategyField = EnumRadioButtonGroup(NamingStrategy::class.java)
    private val namingConfigurationDetailsForm = StudioForm()
    /**
     * Text is saved verbatim into reExcludeTablePrefixes; the hint shows a comma-separated form,
     * but nothing here splits or checks it.
     */
    private val skipTablePrefixField: ExpandableTextField = ExpandableTextField().apply {
        emptyText.text = "e.g. sys_, sec_, report_"
        border = JBUI.Borders.customLine(JBColor.border(), 1)
    }

    private val skipColumnPrefixField: ExpandableTextField = ExpandableTextField().apply {
        emptyText.text = "e.g. d_, t_"
        border = JBUI.Borders.customLine(JBColor.border(), 1)
    }

    private val skipTableSuffixField: ExpandableTextField = ExpandableTextField().apply {
        emptyText.text = "e.g. _sys, _sec, _report"
        border = JBUI.Borders.customLine(JBColor.border(), 1)
    }

    private val skipColumnSuffixField: ExpandableTextField = ExpandableTextField().apply {
        emptyText.text = "e.g. _d, _t"
        border = JBUI.Borders.customLine(JBColor.border(), 1)
    }

    /**
     * Plain field with no help panel; its text goes straight to reReservedKeywordSuffix.
     */
    private val reservedKeywordSuffixField: JBTextField = JBTextField()

    /**
     * Created through EditorFactory in init, so it is not garbage-collected alone and must be
     * released in dispose.
     */
    private val customNamingAlgorithmEditor: EditorEx

    init {
        state = ReverseEngineeringConfig.getInstance(project).state
        projectConfigState = JpaPluginProjectConfig.getInstance(project).state

        itemEditor = object : ListItemEditor<ReDatabaseInfo> {
            override fun getItemClass(): Class<out ReDatabaseInfo> {
                return ReDatabaseInfo::class.java
            }

            // Copies dbmsId and puts mappingTypes into a new list, so adding or removing types on
            // the copy leaves the original list intact; the elements themselves are shared.
            override fun clone(item: ReDatabaseInfo, forInPlaceEditing: Boolean): ReDatabaseInfo {
                val info = ReDatabaseInfo()
                info.dbmsId = item.dbmsId
                info.mappingTypes = ArrayList(item.mappingTypes)
                return info
            }

            // Always false, so the list editor never treats an entry as empty; saveToState filters
            // on the entry's own isEmpty property instead.
            override fun isEmpty(item: ReDatabaseInfo): Boolean {
                return false
            }

            override fun getName(item: ReDatabaseInfo): String {
                // Shows the liquibaseDbms name of the parsed DbType; a null dbmsId, an unparsable
                // id or a null liquibaseDbms all fall back to the placeholder.
                return item.dbmsId?.let { DbType.parse(it, null)?.liquibaseDbms } ?: "<unset DB id>"
            }
        }

        editor = MyListModelEditor(itemEditor)
        // Reordering, adding and removing are switched off because loadFromState always builds one
        // fixed entry per main database type.
        editor.disableUpDownActions()
        editor.toolbarDecorator.disableRemoveAction()
        editor.toolbarDecorator.disableAddAction()

        val cardLayout = CardLayout()
        itemPanelWrapper = JPanel(cardLayout)

        // The detail panel is constructed inside a read action; RuntimeException is given as the
        // only exception type the block may throw.
        itemPanel = ReadAction.compute<ReDatabaseInfoPanel, RuntimeException> {
            ReDatabaseInfoPanel(project)
        }

        // With no selection the description card is shown and the item panel is unbound; otherwise
        // the item panel edits the object returned by getMutable, which is what editor.apply later
        // hands back.
        editor.list.addListSelectionListener {
            val item = editor.selected
            if (item == null) {
                cardLayout.show(itemPanelWrapper, EMPTY)
                itemPanel.databaseInfo = null
            } else {
                cardLayout.show(itemPanelWrapper, PANEL)
                itemPanel.databaseInfo = editor.getMutable(item)
            }
        }

        val descLabel = JLabel(SettingsResourceBundle.message("database.migration.description"))
        descLabel.border = JBUI.Borders.empty(0, 25)
        itemPanelWrapper.add(descLabel, EMPTY)
        itemPanelWrapper.add(itemPanel.panel, PANEL)

        // Horizontal split (not vertical) giving 30% of the width to the database list.
        val splitter = Splitter(false, 0.3f)
        splitter.firstComponent = editor.createComponent().also {
            // Top, left and bottom lines of width 1 and no right line, so the list's edge does not
            // double up with the detail side.
            it.border = JBUI.Borders.customLine(JBColor.border(), 1, 1, 1, 0)
        }
        splitter.secondComponent = itemPanelWrapper

        val editorFactory = EditorFactory.getInstance()
        // Starts empty; loadFromState fills the text from projectConfigState.
        val document = editorFactory.createDocument("")
        customNamingAlgorithmEditor = editorFactory.createEditor(document, project) as EditorEx
        val colorsScheme = customNamingAlgorithmEditor.colorsScheme
        val instance = EditorHighlighterFactory.getInstance()

        // Highlights the algorithm text as Java; additionalLinesCount adds one spare line below
        // the text.
        customNamingAlgorithmEditor.highlighter =
            instance.createEditorHighlighter(JavaFileType.INSTANCE, colorsScheme, project)
        customNamingAlgorithmEditor.settings.additionalLinesCount = 1

        layout = BorderLayout(10, 4)

        // listeners
        useLazyField.addActionListener(modifyListener)
        useValidationAnnotationField.addActionListener(modifyListener)
        unpluralizeTableName.addActionListener(modifyListener)
        mapReferencesToBasicType.addActionListener(modifyListener)
        useIdeaUltimateIntegration.addActionListener(modifyListener)
        commentSavingStrategy.itemSelectedListener = ::onCommentSavingStrategySelected
        namingStrategyField.itemSelectedListener = ::onNamingStrategySelected
        skipTablePrefixField.document.addDocumentListener(this.documentListener)
        skipColumnPrefixField.document.addDocumentListener(this.documentListener)
        skipTableSuffixField.document.addDocumentListener(this.documentListener)
        skipColumnSuffixField.document.addDocumentListener(this.documentListener)
        reservedKeywordSuffixField.document.addDocumentListener(this.documentListener)
        // The algorithm editor uses the IntelliJ document model rather than a Swing document, so
        // it needs its own listener to raise the modified flag.
        customNamingAlgorithmEditor.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                modified = true
            }
        })

        // add naming strategy options
        namingConfigurationDetailsForm.addLabeledComponent(
            EntityResourceBundle.title("prefixes.to.skip.in.table.name"),
            RightLabeledHelpPanel(
                skipTablePrefixField,
                EntityResourceBundle.message("prefixes.to.skip.in.table.name"),
                EntityResourceBundle.message("prefixes.to.skip.in.table.name.description")
            )
        )
        // Each naming row pairs a field with a help panel whose title and description come from
        // EntityResourceBundle under the same key.
        namingConfigurationDetailsForm.addLabeledComponent(
            EntityResourceBundle.title("prefixes.to.skip.in.column.name"),
            RightLabeledHelpPanel(
                skipColumnPrefixField,
                EntityResourceBundle.message("prefixes.to.skip.in.column.name"),
                EntityResourceBundle.message("prefixes.to.skip.in.column.name.description")
            )
        )
        namingConfigurationDetailsForm.addLabeledComponent(
            EntityResourceBundle.title("suffixes.to.skip.in.table.name"),
            RightLabeledHelpPanel(
                skipTableSuffixField,
                EntityResourceBundle.message("suffixes.to.skip.in.table.name"),
                EntityResourceBundle.message("suffixes.to.skip.in.table.name.description")
            )
        )
        namingConfigurationDetailsForm.addLabeledComponent(
            EntityResourceBundle.title("suffixes.to.skip.in.column.name"),
            RightLabeledHelpPanel(
                skipColumnSuffixField,
                EntityResourceBundle.message("suffixes.to.skip.in.column.name"),
                EntityResourceBundle.message("suffixes.to.skip.in.column.name.description")
            )
        )
        // Last row of the naming details form, which onNamingStrategySelected shows only for the
        // CONFIGS strategy.
        namingConfigurationDetailsForm.addLabeledComponent(
            EntityResourceBundle.title("reserved.keyword.field.suffix"),
            reservedKeywordSuffixField
        )

        // add fields
        val componentsForm = StudioForm().apply {
            addComponent(useLazyField)
            addComponent(useValidationAnnotationField)
            addComponent(unpluralizeTableName)
            addComponent(mapReferencesToBasicType)
            addComponent(useIdeaUltimateIntegration)
            addComponent(TitledSeparator(SettingsResourceBundle.message("comments")))
            addLabeledComponent(SettingsResourceBundle.title("comment.saving.strategy"), commentSavingStrategy)
            addComponent(TitledSeparator(EntityResourceBundle.message("naming.rules")))
            addComponent(namingStrategyField)
            addComponent(namingConfigurationDetailsForm)
            // Sits directly after the details form; onNamingStrategySelected makes exactly one of
            // the two visible.
            addComponent(customNamingAlgorithmEditor.component)
            // Section title for the mapping types; the splitter it labels is added separately
            // below this form.
            addComponent(TitledSeparator(EntityResourceBundle.message("mapping.types")))
        }

        // main form
        add(componentsForm, BorderLayout.NORTH)
        // Placed in CENTER so the list and detail splitter take all height left over by the form
        // above.
        add(splitter, BorderLayout.CENTER)
    }

    /**
     * Builds one entry per type from getUniqueMainTypes, in that order, reusing a stored entry
     * with the same dbmsId or creating a fresh one holding only the id. For example, with main
     * types A, B and C and only B stored, the list is new A, stored B, new C. Stored entries for
     * other ids never reach the editor.
     */
    override fun loadFromState() {
        val databaseInfos = mutableListOf<ReDatabaseInfo>()
        for (dbType in DbType.getUniqueMainTypes()) {
            // Only the first stored entry with a matching id is used; later duplicates are
            // ignored.
            val foundDbInfo = state.databaseInfos.firstOrNull { it.dbmsId == dbType.id }
            if (foundDbInfo == null) {
                val info = ReDatabaseInfo()
                info.dbmsId = dbType.id
                databaseInfos.add(info)
            } else {
                databaseInfos.add(foundDbInfo)
            }
        }
        editor.reset(databaseInfos)

        useLazyField.isSelected = projectConfigState.reUseLazyOnToOneAssociations
        useValidationAnnotationField.isSelected = projectConfigState.reUseValidationAnnotation
        unpluralizeTableName.isSelected = projectConfigState.unpluralizeTableName
        mapReferencesToBasicType.isSelected = projectConfigState.mapReferencesToBasicType
        useIdeaUltimateIntegration.isSelected = projectConfigState.reUseIdeaUltimateIntegration
        commentSavingStrategy.selectedValue = projectConfigState.commentSavingStrategy
        // The stored flag is mapped onto the two-value enum: true selects ALGORITHM and false
        // selects CONFIGS.
        namingStrategyField.selectedValue = 
            if (projectConfigState.reEnableCustomNamingAlgorithm) {
                NamingStrategy.ALGORITHM
            } else {
                NamingStrategy.CONFIGS
            }
        
        skipTablePrefixField.text = projectConfigState.reExcludeTablePrefixes
        skipColumnPrefixField.text = projectConfigState.reExcludeColumnPrefixes
        skipTableSuffixField.text = projectConfigState.reExcludeTableSuffixes
        skipColumnSuffixField.text = projectConfigState.reExcludeColumnSuffixes
        reservedKeywordSuffixField.text = projectConfigState.reReservedKeywordSuffix

        // Changing an IntelliJ document requires a write action; a null stored algorithm becomes
        // empty text.
        runWriteAction {
            customNamingAlgorithmEditor.document.setText(
                projectConfigState.reCustomNamingAlgorithm ?: ""
            )
            // Visibility is set directly here from the stored flag rather than through
            // onNamingStrategySelected.
            customNamingAlgorithmEditor.component.isVisible = projectConfigState.reEnableCustomNamingAlgorithm
        }
    }

    /**
     * Checks the inherited flag first; otherwise it pushes the item panel's pending edits into the
     * bound entry so the list editor's comparison sees them, meaning each call writes into that
     * entry.
     */
    override fun isModified(): Boolean {
        if (super.isModified()) {
            return true
        }
        itemPanel.apply()

        return editor.isModified
    }

    /**
     * Validation comes first so an invalid algorithm throws ConfigurationException before any
     * state changes. The list is written only when isModified is true, which includes changes to
     * the other widgets, and entries whose isEmpty is true are dropped. The property copies below
     * always run.
     */
    override fun saveToState() {
        validateFields()
        itemPanel.apply()

        // Runs before apply and passes the message to use when an entry lacks a name.
        editor.ensureNonEmptyNames(SettingsResourceBundle.message("database.migration.not.empty.dbms"))
        if (isModified()) {
            val result = editor.apply()
            state.databaseInfos = result.filterNot { it.isEmpty }.toMutableList()
        }

        // properties
        projectConfigState.reUseLazyOnToOneAssociations = useLazyField.isSelected
        projectConfigState.reUseValidationAnnotation = useValidationAnnotationField.isSelected
        projectConfigState.unpluralizeTableName = unpluralizeTableName.isSelected
        projectConfigState.mapReferencesToBasicType = mapReferencesToBasicType.isSelected
        projectConfigState.reUseIdeaUltimateIntegration = useIdeaUltimateIntegration.isSelected
        projectConfigState.commentSavingStrategy = commentSavingStrategy.selectedValue
        // ALGORITHM is stored as true and CONFIGS as false, the reverse of the mapping in
        // loadFromState.
        projectConfigState.reEnableCustomNamingAlgorithm = namingStrategyField.selectedValue == NamingStrategy.ALGORITHM
        projectConfigState.reExcludeTablePrefixes = skipTablePrefixField.text
        projectConfigState.reExcludeColumnPrefixes = skipColumnPrefixField.text
        projectConfigState.reExcludeTableSuffixes = skipTableSuffixField.text
        projectConfigState.reExcludeColumnSuffixes = skipColumnSuffixField.text
        projectConfigState.reReservedKeywordSuffix = reservedKeywordSuffixField.text
        // Saved even when CONFIGS is selected, so switching back to ALGORITHM later still finds
        // the text.
        projectConfigState.reCustomNamingAlgorithm = customNamingAlgorithmEditor.document.text
    }

    /**
     * Checks fields to have valid values. Throws [ConfigurationException] if not.
     */
    private fun validateFields() {
        // The text is only checked when ALGORITHM is selected; setAlgorithm returns false for text
        // it rejects, which aborts saveToState with the localized message.
        if (namingStrategyField.selectedValue == NamingStrategy.ALGORITHM) {
            val alg = ReverseCustomNamingService.getInstance(project).setAlgorithm(
                customNamingAlgorithmEditor.document.text
            )
            if (!alg) {
                throw ConfigurationException(SettingsResourceBundle.message("SettingsPage.re.naming.strategy.algorithm.incorrect"))
            }
        }
    }

    override fun dispose() {
        // Pairs with the createEditor call in init.
        EditorFactory.getInstance().releaseEditor(customNamingAlgorithmEditor)
    }

    /**
     * Only marks the panel changed; the chosen value is read from the group in saveToState.
     */
    private fun onCommentSavingStrategySelected(strategy: ProjectState.CommentSavingStrategy) {
        modified = true
    }

    /**
     * Marks the panel changed and shows the prefix and suffix form for CONFIGS or the algorithm
     * editor for ALGORITHM, never both.
     */
    private fun onNamingStrategySelected(strategy: NamingStrategy) {
        modified = true
        val isConfigsRules = strategy == NamingStrategy.CONFIGS

        namingConfigurationDetailsForm.isVisible = isConfigsRules
        customNamingAlgorithmEditor.component.isVisible = !isConfigsRules
    }

    /**
     * Carries a localized label; toString returns it instead of the constant name.
     */
    private enum class NamingStrategy(private val capture: String) {
        CONFIGS(SettingsResourceBundle.message("SettingsPage.re.naming.strategy.configs")),
        ALGORITHM(SettingsResourceBundle.message("SettingsPage.re.naming.strategy.algorithm"));

        override fun toString(): String {
            return capture
        }
    }

    /**
     * Inner list editor whose add action does nothing, on top of the add button being disabled in
     * init.
     */
    inner class MyListModelEditor(itemEditor: ListItemEditor<ReDatabaseInfo>) :
        SListModelEditor<ReDatabaseInfo>(itemEditor) {

        // adding items is not supported
        override fun addActionPerformed(anActionButton: AnActionButton) {

        }

        /**
         * Resolves the icon through DbType.parse; a null dbmsId or an unparsable id gives no icon.
         */
        override fun getIcon(value: ReDatabaseInfo?): Icon? {
            return value?.dbmsId?.let { DbType.parse(it, null) }?.let { JpbUiUtil.getDbTypeIcon(it) }
        }
    }

    companion object {
        /**
         * Card names used both when adding cards to itemPanelWrapper and when showing them; the
         * two uses must match.
         */
        const val EMPTY = "empty"
        const val PANEL = "panel"
    }
}
