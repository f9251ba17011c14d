/*
 * Settings page that edits four projection options of the project's ProjectState through text
 * fields: a class name postfix, a class comment, and two regular expressions used by the comment
 * and name-pattern file indexes. loadFromState copies the state values into the fields, and
 * saveToState copies them back. saveToState also asks FileBasedIndex to rebuild an index when its
 * regexp has changed to a non-empty value. validate rejects a regexp that fails to compile or
 * lacks the expected name group. createComponent lays out the fields and attaches the shared
 * documentListener to all four, so edits are tracked only once the component exists.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampjpb.action.creation.entity.EntityDtoSearcherEP
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.ed.indexing.DtoAndProjectionCommentFileIndex
import com.telsaria.ampjpb.ed.indexing.DtoAndProjectionNamePatternFileIndex
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.help.helpUrlWithoutPrefix
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.StudioForm
import com.telsaria.ampjpb.ui.settings.db.wrapToHelpPanel
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import com.intellij.util.indexing.FileBasedIndex
import java.awt.Dimension
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import javax.swing.JComponent

class ProjectionDeclarationConfigurable(val project: Project) : StateConfigurable<ProjectState>(project), SearchableConfigurable {

    private val classNamePostfix = JBTextField()
    private val classCommentField = JBTextField()
    private val commentRegexp = JBTextField()
    private val namePatternRegexp = JBTextField()

    override fun getState(): ProjectState = JpaPluginProjectConfig.getInstance(project).state

    override fun saveToState(state: ProjectState) {
        // The postfix and class comment are trimmed, while both regexps are stored exactly as
        // typed.
        state.projectionClassNamePostfix = classNamePostfix.text?.trim()

        val commentText = commentRegexp.text
        // Compares against the value still held in state, so this check must run before the
        // assignments below. A regexp that changed to empty stores the change without requesting a
        // rebuild.
        if (state.projectionCommentRegexp != commentText) {
            if (commentText!!.isNotEmpty()) {
                FileBasedIndex.getInstance().requestRebuild(DtoAndProjectionCommentFileIndex.Id.NAME)
            }
        }

        val namePatternText = namePatternRegexp.text
        if (state.projectionNamePatternRegexp != namePatternText) {
            if (namePatternText!!.isNotEmpty()) {
                FileBasedIndex.getInstance().requestRebuild(DtoAndProjectionNamePatternFileIndex.NAME)
            }
        }

        state.projectionCommentRegexp = commentText
        state.projectionNamePatternRegexp = namePatternText

        state.projectionClassComment = classCommentField.text.trim()
    }

    override fun loadFromState(state: ProjectState) {
        classNamePostfix.text = state.projectionClassNamePostfix
        commentRegexp.text = state.projectionCommentRegexp
        namePatternRegexp.text = state.projectionNamePatternRegexp
        classCommentField.text = state.projectionClassComment
    }

    override fun validate() {
        // запихнул в мап для краткости, по сути массив из 2-x элементов
        mapOf(
                commentRegexp.text to ToolWindowResourceBundle.message("dto.comment.regexp"),
                namePatternRegexp.text to ToolWindowResourceBundle.message("dto.name.pattern.regexp")
        ).forEach { (regexp, nameComponent) ->
            try {
                // Empty or null regexps are allowed and skip all checks. If both fields hold the
                // same text, the map keeps a single entry, and only the second field's label
                // appears in any error.
                if (!regexp.isNullOrEmpty()) {
                    Pattern.compile(regexp)
                    val nameGroup = "entity"
                    // Syntax is checked first, so an uncompilable pattern reports the regex error
                    // rather than the group error. The ConfigurationException thrown here is not a
                    // PatternSyntaxException, so it passes through the catch unchanged. The group
                    // name is used only in the message.
                    if (!regexp.contains("(") || !regexp.contains(")")
                        || !EntityDtoSearcherEP.isCorrectNameGroup(regexp)) throw ConfigurationException(ToolWindowResourceBundle.message("regexp.should.have.one.group", nameComponent, nameGroup))
                }
            } catch (e: PatternSyntaxException) {
                throw ConfigurationException(ToolWindowResourceBundle.message("changes.please.enter.a.valid.regex", nameComponent))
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
        val helpUrl = helpUrlWithoutPrefix(JpaHelpConstants.PluginDoc.dtoDeclarationSettings)
        val commentRegexpWrap = commentRegexp.wrapToHelpPanel(
                ToolWindowResourceBundle.message("dto.comment.regexp"),
                ToolWindowResourceBundle.message("projection.comment.description"),
                helpUrl)
        // Lets the two regexp panels stretch without a size cap in the form; the class comment
        // panel keeps its own maximum.
        val maxDimension = Dimension(Int.MAX_VALUE, Int.MAX_VALUE)
        commentRegexpWrap.maximumSize = maxDimension

        val namePatternRegexpWrap = namePatternRegexp.wrapToHelpPanel(
                ToolWindowResourceBundle.message("dto.name.pattern.regexp"),
                ToolWindowResourceBundle.message("projection.name.pattern.description"),
                helpUrl)
        namePatternRegexpWrap.maximumSize = maxDimension

        val classCommentWrap = classCommentField.wrapToHelpPanel(
                MainResourceBundle.message("velocity.template"),
                ToolWindowResourceBundle.message("projection.class.comment.help.tooltip"),
                helpUrl)

        return StudioForm().apply {
            addLabeledComponent(ToolWindowResourceBundle.title("class.name.postfix"), classNamePostfix)
            addLabeledComponent(ToolWindowResourceBundle.title("dto.comment.regexp"), commentRegexpWrap)
            addLabeledComponent(ToolWindowResourceBundle.title("dto.name.pattern.regexp"), namePatternRegexpWrap)
            addLabeledComponent(ToolWindowResourceBundle.title("class.comment"), classCommentWrap)
            initModifyListeners()
        }
    }

    private fun initModifyListeners() {
        classNamePostfix.document.addDocumentListener(documentListener)
        commentRegexp.document.addDocumentListener(documentListener)
        namePatternRegexp.document.addDocumentListener(documentListener)
        classCommentField.document.addDocumentListener(documentListener)
    }

    companion object {

        val ID = "com.telsaria.ampjpb.projectionDeclaration"
        /**
         * Resolved from the resource bundle once, when the companion object is first initialised.
         */
        val DISPLAY_NAME = SettingsResourceBundle.message("DisplayName.projectionDeclaration")
    }
}
