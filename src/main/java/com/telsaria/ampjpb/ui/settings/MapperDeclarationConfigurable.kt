/*
 * An IntelliJ settings page for the project's mapper settings: method-name patterns, a naming
 * strategy for collection methods and a reporting policy for unmapped targets. createComponent
 * builds the panel with the Kotlin UI DSL, fills both radio-button lists and then attaches
 * listeners that set isModified. loadFromState copies ProjectState values into the widgets, and
 * saveToState reads them back. Radio buttons are matched to enum entries by comparing the button
 * text with each entry's caption, so createComponent must run before state is loaded or saved.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UIUtil
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class MapperDeclarationConfigurable(val project: Project) : StateConfigurable<ProjectState>(project), SearchableConfigurable {

    private val toEntityPatternField = JBTextField()
    private val toDtoPatternField = JBTextField()
    private val updatePatternField = JBTextField()
    /**
     * Stays empty until createComponent runs, then holds one button per enum entry in the same
     * order as entries.
     */
    private var strategyRadioButtons: List<JBRadioButton> = listOf()
    private var policyRadioButtons: List<JBRadioButton> = listOf()

    override fun getState(): ProjectState = JpaPluginProjectConfig.getInstance(project).state

    override fun saveToState(state: ProjectState) {
        // An empty field falls back to the default, so clearing the field stores "toEntity" rather
        // than an empty string.
        state.mapperMethodToEntityPattern = toEntityPatternField.text.ifEmpty { null } ?: DEFAULT_PATTERN_TO_ENTITY
        state.mapperMethodToDtoPattern = toDtoPatternField.text.ifEmpty { null } ?: DEFAULT_PATTERN_TO_DTO
        state.mapperMethodUpdatePattern = updatePatternField.text.ifEmpty { null } ?: DEFAULT_PATTERN_UPDATE

        // first throws NoSuchElementException if no button is selected, which includes the case
        // where the list was never built.
        val selectedStrategy = strategyRadioButtons.first { it.isSelected }
        // Maps the button back to its entry by caption text, so captions must be unique and must
        // match the button labels exactly. If no entry matches, first throws.
        state.mappingCollectionMethodNamingStrategy = ProjectState.MappingCollectionMethodNamingStrategy.entries.first { it.caption == selectedStrategy.text }

        val selectedReportingPolicy = policyRadioButtons.first { it.isSelected }
        state.unmappedTargetPolicy = ProjectState.ReportingPolicyType.entries.first { it.caption == selectedReportingPolicy.text }
    }

    override fun loadFromState(state: ProjectState) {
        toEntityPatternField.text = state.mapperMethodToEntityPattern
        toDtoPatternField.text = state.mapperMethodToDtoPattern
        updatePatternField.text = state.mapperMethodUpdatePattern
        // A button ends up selected only when its text equals the caption of the stored entry.
        strategyRadioButtons.forEach { it.isSelected = it.text == state.mappingCollectionMethodNamingStrategy.caption }
        policyRadioButtons.forEach { it.isSelected = it.text == state.unmappedTargetPolicy.caption }
    }

    override fun getDisplayName(): String = DISPLAY_NAME

    override fun getId(): String = ID

    override fun createComponent(): JComponent {
        return panel {
            group(SettingsResourceBundle.message("mapper.naming")) {
                row {
                    label(SettingsResourceBundle.message("mapper.naming.hint")).align(AlignX.FILL).apply {
                        component.foreground = UIUtil.getContextHelpForeground()
                    }
                }
                // The default pattern is passed as the field's placeholder text and is also used
                // by the preview when the field is empty.
                namePatternField(this,
                    SettingsResourceBundle.title("mapper.naming.to.entity"), toEntityPatternField,
                    DEFAULT_PATTERN_TO_ENTITY, "public Person \${METHOD_NAME}(PersonDto dto)")
                namePatternField(this,
                    SettingsResourceBundle.title("mapper.naming.to.dto"), toDtoPatternField,
                    DEFAULT_PATTERN_TO_DTO, "public PersonDto \${METHOD_NAME}(Person entity)")
                namePatternField(this,
                    SettingsResourceBundle.title("mapper.naming.update"), updatePatternField,
                    DEFAULT_PATTERN_UPDATE, "public Person \${METHOD_NAME}(PersonDto dto, Person entity)")
            }
            group(SettingsResourceBundle.message("mapper.naming.collection.strategy")) {
                buttonsGroup {
                    // strategyRadioButton returns the button it creates, so this list keeps the
                    // order of the enum entries.
                    strategyRadioButtons = ProjectState.MappingCollectionMethodNamingStrategy.entries.map { strategyRadioButton(this, it) }
                }
            }
            group(SettingsResourceBundle.message("mapper.reporting.policy")) {
                buttonsGroup {
                    row(SettingsResourceBundle.title("mapper.unmapped.target.policy")) {
                        // Unlike the strategy buttons, these get no example label. Only the
                        // created components are kept.
                        policyRadioButtons = ProjectState.ReportingPolicyType.entries.map { radioButton(it.caption).component }
                    }
                }
            }
            // Runs inside the builder after both lists have been assigned, so the item listeners
            // attach to the buttons that were just created.
            initModifyListeners()
        }
    }

    private fun namePatternField(
        panel: Panel, title: String, field: JBTextField, emptyText: String, example: String
    ) {
        panel.row(title) {
            field.emptyText.text = emptyText
            cell(field).align(AlignX.FILL)
        }
        // Preview line showing the resulting method signature for the current pattern
        panel.row("") {
            // The label starts blank and is filled only by the document listener. Setting the
            // field text, as loadFromState does, fires these events and so fills it.
            label("").apply {
                component.foreground = UIUtil.getContextHelpForeground()
                field.document.addDocumentListener(object : DocumentListener {
                    override fun changedUpdate(e: DocumentEvent) {
                        // Example: with the DTO field empty, the pattern is "to${DTO_NAME}", which
                        // becomes "toPersonDto". The preview then reads "public PersonDto
                        // toPersonDto(Person entity)".
                        var emptyMethodName = field.text.ifEmpty { null } ?: emptyText
                        emptyMethodName = emptyMethodName.replace("\${DTO_NAME}", "PersonDto").replace("\${ENTITY_NAME}", "Person")
                        this@apply.component.text = example.replace("\${METHOD_NAME}", emptyMethodName)
                    }

                    // The three callbacks are identical, so any edit, whether insert, remove or
                    // attribute change, recomputes the whole preview.
                    override fun insertUpdate(e: DocumentEvent) {
                        var emptyMethodName = field.text.ifEmpty { null } ?: emptyText
                        emptyMethodName = emptyMethodName.replace("\${DTO_NAME}", "PersonDto").replace("\${ENTITY_NAME}", "Person")
                        this@apply.component.text = example.replace("\${METHOD_NAME}", emptyMethodName)
                    }

                    override fun removeUpdate(e: DocumentEvent) {
                        var emptyMethodName = field.text.ifEmpty { null } ?: emptyText
                        emptyMethodName = emptyMethodName.replace("\${DTO_NAME}", "PersonDto").replace("\${ENTITY_NAME}", "Person")
                        this@apply.component.text = example.replace("\${METHOD_NAME}", emptyMethodName)
                    }
                })
            }
        }
    }

    private fun strategyRadioButton(
        panel: Panel,
        it: ProjectState.MappingCollectionMethodNamingStrategy): JBRadioButton {
        // lateinit is needed because the button is only assigned inside the row builder block.
        // That block runs before the return.
        lateinit var result: JBRadioButton
        panel.row {
            result = radioButton(it.caption).component
            label(it.example).apply {
                component.foreground = UIUtil.getContextHelpForeground()
            }
        }
        return result
    }

    private fun initModifyListeners() {
        // All three pattern fields share the same documentListener, so editing any of them goes
        // through the same modification tracking.
        toEntityPatternField.document.addDocumentListener(documentListener)
        toDtoPatternField.document.addDocumentListener(documentListener)
        updatePatternField.document.addDocumentListener(documentListener)
        strategyRadioButtons.forEach { radioButton ->
            radioButton.addItemListener(object : ItemListener {
                override fun itemStateChanged(e: ItemEvent) {
                    // Only SELECTED events set the flag, and deselections are ignored. Nothing
                    // here ever resets isModified to false.
                    if (e.stateChange == ItemEvent.SELECTED) {
                        isModified = true
                    }
                }
            })
        }
        policyRadioButtons.forEach { radioButton ->
            radioButton.addItemListener(object : ItemListener {
                override fun itemStateChanged(e: ItemEvent) {
                    if (e.stateChange == ItemEvent.SELECTED) {
                        isModified = true
                    }
                }
            })
        }
    }

    companion object {
        val DISPLAY_NAME = SettingsResourceBundle.message("DisplayName.mapperDeclaration")
        /**
         * getId returns this value, which identifies the page as a SearchableConfigurable.
         */
        val ID = "com.telsaria.ampjpb.mapperDeclaration"

        private const val DEFAULT_PATTERN_TO_ENTITY = "toEntity"
        /**
         * The escaped ${DTO_NAME} stays in the string as a literal placeholder. The preview
         * replaces it with "PersonDto".
         */
        private const val DEFAULT_PATTERN_TO_DTO = "to\${DTO_NAME}"
        private const val DEFAULT_PATTERN_UPDATE = "partialUpdate"
    }
}
