/*
 * Settings page for the DTO declaration options: serializable type, class name postfix, Lombok
 * use, two regular expressions and a class comment template. The options live in the state from
 * JpaPluginProjectConfig.getInstance for this project. loadFromState copies state values into the
 * Swing widgets, and validate checks both regex fields. saveToState writes the widgets back and
 * requests an index rebuild when a regex changed. createComponent lays out the form and then
 * attaches the inherited modifyListener and documentListener to every input.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampjpb.action.creation.entity.EntityDtoSearcherEP
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.config.ProjectState.SerializableType
import com.telsaria.ampjpb.ed.indexing.DtoAndProjectionCommentFileIndex
import com.telsaria.ampjpb.ed.indexing.DtoAndProjectionNamePatternFileIndex
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.help.helpUrlWithoutPrefix
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.settings.db.wrapToHelpPanel
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.panels.HorizontalBox
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBDimension
import java.awt.BorderLayout
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import javax.swing.Box
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel

class DtoDeclarationConfigurable(val project: Project) : StateConfigurable<ProjectState>(project),
        SearchableConfigurable {

    companion object {
        /**
         * Resolved from the bundle when the companion is initialised, and returned by
         * getDisplayName.
         */
        val DISPLAY_NAME = SettingsResourceBundle.message("DisplayName.dtoDeclaration")
        /**
         * Identifier that getId returns for SearchableConfigurable.
         */
        val ID = "com.telsaria.ampjpb.dtoDeclaration"
    }

    /**
     * The three radio buttons are labelled with the toString of their enum constants, and
     * createComponent joins them into one ButtonGroup.
     */
    private val serializableBtn = JBRadioButton(SerializableType.Serializable.toString())
    private val serializableWithVersionUIDBtn = JBRadioButton(SerializableType.SerializableWithVersionUID.toString())
    private val noSerializable = JBRadioButton(SerializableType.NoSerializable.toString())
    private val classNamePostfix = JBTextField()
    private val commentRegexp = JBTextField()
    private val useLombokField = JBCheckBox()

    private val namePatternRegexp = JBTextField()

    private val classCommentField = JBTextField()

    /**
     * Both loadFromState and saveToState operate on the state object returned here.
     */
    override fun getState(): ProjectState = JpaPluginProjectConfig.getInstance(project).state

    override fun saveToState(state: ProjectState) {
        // The state stores the enum ordinal. For example, with the version UID button selected it
        // gets SerializableWithVersionUID.ordinal, and if neither of the first two buttons is
        // selected it falls back to NoSerializable.
        state.dtoSerializableType =
                when {
                    serializableBtn.isSelected -> SerializableType.Serializable.ordinal
                    serializableWithVersionUIDBtn.isSelected -> SerializableType.SerializableWithVersionUID.ordinal
                    else -> SerializableType.NoSerializable.ordinal
                }

        // Surrounding spaces are dropped, so a postfix typed as " Dto " is saved as "Dto".
        state.dtoClassNamePostfix = classNamePostfix.text?.trim()
        state.useLombokDto = useLombokField.isSelected


        val textComment = commentRegexp.text
        // The old state value is compared before the assignments below overwrite it; if those
        // assignments moved above this check, it could never detect a change. A pattern cleared to
        // empty requests no rebuild.
        if (state.dtoCommentRegexp != textComment && textComment.isNotEmpty()) {
            FileBasedIndex.getInstance().requestRebuild(DtoAndProjectionCommentFileIndex.Id.NAME)
        }

        val textPatternName = namePatternRegexp.text
        // The same rule applies to the name pattern, which rebuilds its own separate index.
        if (state.dtoNamePatternRegexp != textPatternName && textPatternName.isNotEmpty()) {
            FileBasedIndex.getInstance().requestRebuild(DtoAndProjectionNamePatternFileIndex.NAME)
        }
        state.dtoCommentRegexp = textComment
        state.dtoNamePatternRegexp = textPatternName
        state.dtoClassComment = classCommentField.text.trim()
    }

    override fun loadFromState(state: ProjectState) {
        // Any stored value other than the first two ordinals, including an out-of-range number,
        // selects the no-serializable button.
        when (state.dtoSerializableType) {
            SerializableType.Serializable.ordinal -> serializableBtn.isSelected = true
            SerializableType.SerializableWithVersionUID.ordinal -> serializableWithVersionUIDBtn.isSelected = true
            else -> noSerializable.isSelected = true
        }

        classNamePostfix.text = state.dtoClassNamePostfix
        commentRegexp.text = state.dtoCommentRegexp
        useLombokField.isSelected = state.useLombokDto

        namePatternRegexp.text = state.dtoNamePatternRegexp
        classCommentField.text = state.dtoClassComment
    }

    override fun validate() {
        // The map is keyed by field text, so if both fields hold the same text it keeps one entry,
        // labelled with the name-pattern field.
        val mapTexts = mapOf(
                commentRegexp.text to ToolWindowResourceBundle.message("dto.comment.regexp"),
                namePatternRegexp.text to ToolWindowResourceBundle.message("dto.name.pattern.regexp")
        )
        mapTexts.forEach { (text, fieldName) ->
            try {
                // Empty fields are accepted and skip both checks.
                if (!text.isNullOrEmpty()) {
                    Pattern.compile(text)
                    val groupName = "entity"
                    // A pattern that compiles must still contain parentheses and pass
                    // EntityDtoSearcherEP.isCorrectNameGroup; for example, "Dto" compiles but has
                    // no group, so it fails here. The catch below does not handle this exception,
                    // so validation stops at the first bad field.
                    if (!(text.contains("(") && text.contains(")") && EntityDtoSearcherEP.isCorrectNameGroup(text))) {
                        val errorMessage = ToolWindowResourceBundle.message("regexp.should.have.one.group", fieldName, groupName)
                        throw ConfigurationException(errorMessage)
                    }
                }
            } catch (e: PatternSyntaxException) {
                // A syntax error, such as "(Dto" with no closing parenthesis, becomes a
                // ConfigurationException that names the field.
                val errorMessage = ToolWindowResourceBundle.message("changes.please.enter.a.valid.regex", fieldName)
                throw ConfigurationException(errorMessage)
            }
        }
    }

    override fun getDisplayName(): String {
        return DISPLAY_NAME
    }

    override fun getId(): String {
        return ID
    }

    override fun createComponent(): JComponent {
        val builder = FormBuilder.createFormBuilder()

        // The group keeps the three buttons mutually exclusive, so saveToState sees at most one of
        // them selected.
        val typeGroup = ButtonGroup()
        typeGroup.add(serializableBtn)
        typeGroup.add(serializableWithVersionUIDBtn)
        typeGroup.add(noSerializable)

        val serializableTypeBox = HorizontalBox()
        serializableTypeBox.add(serializableBtn)
        // Gaps of 8 units go between the buttons; JBDimension scales them to the IDE's UI scale.
        serializableTypeBox.add(Box.createRigidArea(JBDimension(8, 0)))
        serializableTypeBox.add(serializableWithVersionUIDBtn)
        serializableTypeBox.add(Box.createRigidArea(JBDimension(8, 0)))
        serializableTypeBox.add(noSerializable)

        val helpUrl = helpUrlWithoutPrefix(JpaHelpConstants.PluginDoc.dtoDeclarationSettings)

        // Inside this method only, this local panel shadows the commentRegexp text field. The form
        // receives the panel, while initModifyListeners still reaches the field itself.
        val commentRegexp = commentRegexp.wrapToHelpPanel(
                ToolWindowResourceBundle.message("dto.comment.regexp"),
                ToolWindowResourceBundle.message("dto.comment.description"),
                helpUrl)

        val namePatternRegexpPanel = namePatternRegexp.wrapToHelpPanel(
                ToolWindowResourceBundle.message("dto.name.pattern.regexp"),
                ToolWindowResourceBundle.message("dto.name.pattern.description"),
                helpUrl)

        val classComment = classCommentField.wrapToHelpPanel(
                MainResourceBundle.message("velocity.template"),
                ToolWindowResourceBundle.message("dto.class.comment.help.tooltip"),
                helpUrl)

        // Each row pairs a bundle title with its widget; the two regex rows and the comment row
        // use the help-wrapped panels.
        builder
                .addLabeledComponent(ToolWindowResourceBundle.title("serializable.type"), serializableTypeBox)
                .addLabeledComponent(ToolWindowResourceBundle.title("class.name.postfix"), classNamePostfix)
                .addLabeledComponent(ToolWindowResourceBundle.title("use.lombok"), useLombokField)
                .addLabeledComponent(ToolWindowResourceBundle.title("dto.comment.regexp"), commentRegexp)
                .addLabeledComponent(ToolWindowResourceBundle.title("dto.name.pattern.regexp"), namePatternRegexpPanel)
                .addLabeledComponent(ToolWindowResourceBundle.title("class.comment"), classComment)

        // Listeners are attached only once the widgets are placed in the built form.
        initModifyListeners()

        val wrapPanel = JPanel(BorderLayout())
        // Placing the form in NORTH keeps it at its preferred height at the top instead of
        // stretching to fill the page.
        wrapPanel.add(builder.panel, BorderLayout.NORTH)
        return wrapPanel
    }

    private fun initModifyListeners() {
        serializableBtn.addActionListener(modifyListener)
        serializableWithVersionUIDBtn.addActionListener(modifyListener)
        noSerializable.addActionListener(modifyListener)
        classNamePostfix.document.addDocumentListener(documentListener)
        commentRegexp.document.addDocumentListener(documentListener)
        useLombokField.addActionListener(modifyListener)
        namePatternRegexp.document.addDocumentListener(documentListener)
        classCommentField.document.addDocumentListener(documentListener)
    }
}
