/*
 * Builds the repository settings page for a project: a name-suffix text field, three checkbox
 * groups of condition types, each followed by a label of sample method names, and a checkbox for
 * always showing the JPA query. loadFromState fills the widgets from ProjectState, turning each
 * saved comma-space list of numbers into checked boxes. saveToState writes the boxes back as such
 * lists, and validate rejects any group with nothing checked. Condition types are stored by enum
 * ordinal and matched to boxes through their captions, while listeners attached in createComponent
 * refresh a group's sample label whenever one of its boxes is clicked.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.config.ProjectState.RepositoryConditionType
import com.telsaria.ampjpb.msg.SettingsResourceBundle.message
import com.telsaria.ampjpb.msg.SettingsResourceBundle.title
import com.telsaria.ampjpb.ui.StudioForm
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent

class RepositoryConfigurable(val project: Project) : StateConfigurable<ProjectState>(project), SearchableConfigurable {
    private val repositoryNamePostfix: JBTextField = JBTextField()
    /**
     * Each group offers a fixed set of RepositoryConditionType values; SIMPLE and IS appear in
     * more than one group, so a type alone does not identify its box.
     */
    private val equalityPanel = CheckBoxPanel(arrayOf(RepositoryConditionType.NONE, RepositoryConditionType.IS, RepositoryConditionType.EQUALS))
    private val verbPanel = CheckBoxPanel(arrayOf(RepositoryConditionType.SIMPLE, RepositoryConditionType.ING_POSTFIX, RepositoryConditionType.IS_ING))
    private val otherPanel = CheckBoxPanel(arrayOf(RepositoryConditionType.SIMPLE, RepositoryConditionType.IS))
    private val alwaysEnableJpaQueryShowField: JBCheckBox = JBCheckBox().apply { toolTipText = message("repository.jpa.query.form.tooltip") }
    private var equalityConditionExamplesList: JBLabel = JBLabel()
    private val verbConditionExamplesList: JBLabel = JBLabel()
    private val otherConditionExamplesList: JBLabel = JBLabel()

    /**
     * Stems for the sample labels: each sample is a stem plus the type's prefix, then the group's
     * extra word (none for equality), then the postfix for the equality and verb groups only.
     */
    private val defaultEqualityConditionsText: String = "findByFirstName"
    private val defaultVerbConditionsText: String = "findAllByDescription"
    private val defaultOtherConditionsText: String = "countByAge"

    private val verbConditionAdditionalWord: String = "Contain"
    private val otherConditionAdditionalWord: String = "Between"


    override fun createComponent(): JComponent {
        return StudioForm().apply {
            addLabeledComponent(ToolWindowResourceBundle.title("default.repository.name.suffix"), repositoryNamePostfix)
            addLabeledComponent(title("repository.equality.condition.form"), equalityPanel)
            addComponent(initConditionExamplesLabel(equalityConditionExamplesList))
            addLabeledComponent(title("repository.verb.conditions.form"), verbPanel)
            addComponent(initConditionExamplesLabel(verbConditionExamplesList))
            addLabeledComponent(title("repository.other.conditions.form"), otherPanel)
            addComponent(initConditionExamplesLabel(otherConditionExamplesList))
            addLabeledComponent(
                    title("repository.jpa.query.form"),
                    alwaysEnableJpaQueryShowField,
                    labelTooltip = message("repository.jpa.query.form.tooltip"))

            initModifyListeners()

        }
    }

    override fun validate() {
        // The groups are checked in this order, so only the first empty group is named; an empty
        // string means every group has at least one box checked.
        var groupName = when {
            equalityPanel.isGroupEmpty() -> message("repository.equality.condition.form")
            verbPanel.isGroupEmpty() -> message("repository.verb.conditions.form")
            otherPanel.isGroupEmpty() -> message("repository.other.conditions.form")
            else -> ""
        }

        if (groupName.isNotEmpty()) {
            throw ConfigurationException(message("repository.no.selected.item", groupName))
        }
    }

    override fun getDisplayName() = DISPLAY_NAME

    override fun getId() = ID

    override fun getState(): ProjectState
    {
        return JpaPluginProjectConfig.getInstance(project).state
    }

    override fun loadFromState(state: ProjectState) {
        repositoryNamePostfix.text = state.repositoryClassNamePostfix
        alwaysEnableJpaQueryShowField.isSelected = state.alwaysShowJpaQuery
        // The equality group passes an empty extra word, so its samples are just stem, prefix and
        // postfix.
        selectBySavedList(getSetFromState(state.repositoryEqualityConditionTypes), equalityPanel, defaultEqualityConditionsText, "", equalityConditionExamplesList)
        selectBySavedList(getSetFromState(state.repositoryVerbConditionTypes), verbPanel, defaultVerbConditionsText, verbConditionAdditionalWord, verbConditionExamplesList)
        selectBySavedList(getSetFromState(state.repositoryOtherConditionTypes), otherPanel, defaultOtherConditionsText, otherConditionAdditionalWord, otherConditionExamplesList)
    }

    private fun selectBySavedList(selected: Set<Int>, checkBoxPanel: CheckBoxPanel, defaultText: String, additionalWord: String, exampleLabel: JBLabel) {
        checkBoxPanel.checkBoxGroup.forEach {
            // A box's caption is mapped back to its enum constant, and that constant's ordinal is
            // what gets saved, so reordering RepositoryConditionType changes which boxes saved
            // numbers select. Example: saved "0, 2" checks the boxes whose types have ordinals 0
            // and 2, and clears every other box in the group.
            val index = RepositoryConditionType.getByCaption(it.text).ordinal
            it.isSelected = selected.contains(index)
        }
        // The label is refreshed here because setting isSelected in code fires no ActionEvent, so
        // the click listeners that normally update it do not run.
        updateConditionExamples(defaultText, additionalWord, checkBoxPanel, exampleLabel)
    }

    override fun saveToState(state: ProjectState) {
        // The text can be null, in which case the safe call stores null; otherwise leading and
        // trailing spaces are dropped.
        state.repositoryClassNamePostfix = repositoryNamePostfix.text?.trim()
        // A list's string form such as "[0, 2]" is stripped to "0, 2", the comma-space format
        // getSetFromState splits when loading.
        state.repositoryEqualityConditionTypes = removeBrackets(equalityPanel.getSelected().toString())
        state.repositoryVerbConditionTypes = removeBrackets(verbPanel.getSelected().toString())
        state.repositoryOtherConditionTypes = removeBrackets(otherPanel.getSelected().toString())
        state.alwaysShowJpaQuery = alwaysEnableJpaQueryShowField.isSelected
    }

    /**
     * Every condition checkbox gets two action listeners: modifyListener, and one that rebuilds
     * the sample label of its own group. The suffix field gets documentListener instead, and the
     * JPA query checkbox gets only modifyListener.
     */
    private fun initModifyListeners() {
        repositoryNamePostfix.document.addDocumentListener(
                documentListener
        )
        (equalityPanel.checkBoxGroup + verbPanel.checkBoxGroup + otherPanel.checkBoxGroup)
                .forEach { it.addActionListener(modifyListener) }
        equalityPanel.checkBoxGroup.forEach { it.addActionListener { updateConditionExamples(defaultEqualityConditionsText, "", equalityPanel, equalityConditionExamplesList) } }
        verbPanel.checkBoxGroup.forEach { it.addActionListener { updateConditionExamples(defaultVerbConditionsText, verbConditionAdditionalWord, verbPanel, verbConditionExamplesList) } }
        otherPanel.checkBoxGroup.forEach { it.addActionListener { updateConditionExamples(defaultOtherConditionsText, otherConditionAdditionalWord, otherPanel, otherConditionExamplesList) } }

        alwaysEnableJpaQueryShowField.addActionListener(modifyListener)
    }

    private fun initConditionExamplesLabel(exampleLabel: JBLabel): JBLabel {
        exampleLabel.isFocusable = false
        exampleLabel.foreground = UIUtil.getContextHelpForeground()
        return exampleLabel
    }

    private fun updateConditionExamples(defaultText: String, additionalWord: String, checkBoxPanel: CheckBoxPanel, exampleLabel: JBLabel) {
        val conditionExamples: ArrayList<String> = arrayListOf()
        // With nothing checked, the label shows the warning in the error color; the loop below
        // then has no boxes and leaves it that way.
        if (checkBoxPanel.isGroupEmpty()) {
            exampleLabel.text = message("repository.no.selected.item.warning")
            exampleLabel.foreground = UIUtil.getErrorForeground()
        }
        // Text and color are reset on every pass, so after the last box the label holds all
        // samples joined by ", ", in getSelectedCheckBoxes order.
        for (checkBox in checkBoxPanel.getSelectedCheckBoxes()) {
            val repositoryConditionType = RepositoryConditionType.getByCaption(checkBox.text)
            var resultExample = defaultText + repositoryConditionType.prefix + additionalWord
            // Membership is tested on the box instance, not the type, so SIMPLE in the verb group
            // still gets its postfix while SIMPLE in the other group does not; for example, a
            // checked IS in the other group yields "countByAge" + IS prefix + "Between".
            if (!otherPanel.checkBoxGroup.contains(checkBox)) {
                resultExample += repositoryConditionType.postfix
            }
            conditionExamples.add(resultExample)
            exampleLabel.text = conditionExamples.joinToString(", ")
            exampleLabel.foreground = UIUtil.getContextHelpForeground()
        }
        // updateUI re-applies the look and feel to the label after its text and color change.
        exampleLabel.updateUI()
    }

    companion object {
        /**
         * These are what getDisplayName and getId return; ID is the identifier
         * SearchableConfigurable uses to find this page.
         */
        val DISPLAY_NAME: String = message("DisplayName.repository")
        val ID: String = "com.telsaria.ampjpb.repository"

        /**
         * Expects numbers separated by exactly ", ". Each piece goes through toInt, so any piece
         * that is not an integer, including the single empty piece that an empty string splits
         * into, throws NumberFormatException; duplicates collapse in the set.
         */
        fun getSetFromState(state: String): Set<Int> {

            return state.split(", ").map { it.toInt() }.toSet()
        }

        /**
         * Removes every square bracket anywhere in the text, not just those at the ends.
         */
        fun removeBrackets(source: String): String {
            return source.replace("[", "").replace("]", "")
        }
    }
}
