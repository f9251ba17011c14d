/*
 * Settings page for choosing a JPA designer view mode, a structure mode and per-designer flags,
 * and for pushing those choices to application state and the message bus. createComponent builds
 * the panel and wires the selection listeners, reset loads the stored values into the fields,
 * isModified compares the fields against them, and apply writes them back and publishes switches.
 * Picking a preset view mode overwrites the structure choice and the table rows, so table and
 * structure edits are saved only in CUSTOM mode. createComponent must run before any listener
 * fires, because the cells it assigns are lateinit.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampintellij.settings.fireApplied
import com.telsaria.ampjpb.config.AmplicodeApplicationStateComponent
import com.telsaria.ampjpb.config.ViewModeStateComponent
import com.telsaria.ampjpb.config.ViewModeStateComponent.StructureMode
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampjpb.ui.toolwindow.state.CustomJpaState
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowState
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager
import com.telsaria.ampjpb.ui.toolwindow.state.ProJpaState
import com.telsaria.ampjpb.ui.toolwindow.state.ProjectDesignerSwitcher
import com.telsaria.ampjpb.ui.toolwindow.state.ProjectDesignerSwitcher.ProjectDesignerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.text.JTextComponent

open class JpaDesignersConfigurable : Configurable, SearchableConfigurable {

  companion object {
    /**
     * The message is looked up once, when the companion object is initialized.
     */
    val DISPLAY_NAME: String = SettingsResourceBundle.message("designer.settings")

    val ID: String = "com.telsaria.ampjpb.viewMode"
  }

  private lateinit var stateCell: Cell<EnumRadioButtonGroup<ViewState>>
  /**
   * Shared view-mode state: reset and isModified read it, and apply writes the structure mode and
   * table into it only in CUSTOM mode.
   */
  val state = ViewModeStateComponent.getInstance().state
  private val stateField = EnumRadioButtonGroup(ViewState::class.java)

  private lateinit var structureCell: Cell<EnumRadioButtonGroup<StructureMode>>
  private val structureField = object : EnumRadioButtonGroup<StructureMode>(StructureMode::class.java) {
    override fun renderItem(item: StructureMode?): String {
      return when(item) {
        StructureMode.Separate -> SettingsResourceBundle.message("structure.mode.separate")
        StructureMode.Unified -> SettingsResourceBundle.message("structure.mode.unified")
        StructureMode.Project -> SettingsResourceBundle.message("structure.mode.project")
        StructureMode.None -> SettingsResourceBundle.message("structure.mode.none")
        else -> ""
      }
    }
  }

  protected open val designerTable: DesignerTable = JpaDesignerTable()

  override fun createComponent(): JComponent {
    stateField.itemSelectedListener = {
      updateViewStateUi(it)
    }
    structureField.itemSelectedListener = {
      updateStructureComment(it)
    }
    return panel {
      // The comment label is created here so the update methods can later replace its text with
      // help for the current selection.
      row(SettingsResourceBundle.title("view.mode")) { stateCell = cell(stateField).comment("Comment") }
      row(SettingsResourceBundle.title("jpa.structure")) { structureCell = cell(structureField).comment("Comment") }
      group(SettingsResourceBundle.message("designers")) {
        row { cell(JBScrollPane(designerTable)).align(AlignX.FILL) }
      }
    }
  }

  private fun updateStructureComment(structureMode: StructureMode?) {
    (structureCell.comment as? JTextComponent)?.text = when (structureMode) {
      StructureMode.Separate -> SettingsResourceBundle.message("structure.mode.separate.help")
      StructureMode.Unified -> SettingsResourceBundle.message("structure.mode.unified.help")
      StructureMode.Project -> SettingsResourceBundle.message("structure.mode.project.help")
      StructureMode.None -> SettingsResourceBundle.message("structure.mode.none.help")
      else -> ""
    }
  }

  private fun updateViewStateUi(item: ViewState?) {
    // Structure and table stay editable only in CUSTOM; the preset branches below force their
    // values instead.
    structureField.isEnabled = item == ViewState.CUSTOM
    designerTable.isEnabled = item == ViewState.CUSTOM

    val designerItems = designerTable.listTableModel.items
    when(item) {
      ViewState.EXTENSIVE -> {
        // EXTENSIVE selects Separate structure and turns on all three flags on every row;
        // MINIMALISTIC selects Project and keeps only the editor toolbar.
        structureField.selectedValue = StructureMode.Separate
        designerItems.forEach {
          it.isInspector = true
          it.isEditorToolbar = true
          it.isPalette = true
        }
      }
      ViewState.MINIMALISTIC -> {
        structureField.selectedValue = StructureMode.Project
        designerItems.forEach {
          it.isInspector = false
          it.isEditorToolbar = true
          it.isPalette = false
        }
      }
      else -> {}
    }

    (stateCell.comment as? JTextComponent)?.text = when (item) {
      ViewState.EXTENSIVE -> SettingsResourceBundle.message("view.mode.extensive.help")
      // The current shortcut texts of the Generate and ShowIntentionActions actions are passed in
      // as message arguments.
      ViewState.MINIMALISTIC -> SettingsResourceBundle.message("view.mode.minimalistic.help",
        KeymapUtil.getFirstKeyboardShortcutText("Generate"),
        KeymapUtil.getFirstKeyboardShortcutText("ShowIntentionActions")
      )
      ViewState.CUSTOM -> SettingsResourceBundle.message("view.mode.custom.help")
      else -> ""
    }
    // The row objects were changed directly, so the table is refreshed to show the new flag
    // values.
    designerTable.updateUI()
  }

  override fun isModified(): Boolean {
    // A missing selection counts as EXTENSIVE, the same default that apply uses.
    val selectedState = stateField.selectedValue ?: ViewState.EXTENSIVE

    if (selectedState.stateId != AmplicodeApplicationStateComponent.getInstance().jpaToolWindowState) {
      return true
    }

    // Preset modes never save the structure field or the table, so differences there do not count
    // as modifications.
    if (selectedState != ViewState.CUSTOM) {
      return false
    }

    return state.structureMode != structureField.selectedValue
      || designerTable.isModified(state)
  }

  override fun apply() {
    fireApplied()

    val selectedState = stateField.selectedValue ?: ViewState.EXTENSIVE
    // Read before the new state id is stored, so the previous structure mode can be worked out
    // from it.
    val prevState = JpaToolWindowStateManager.getInstance().currentState
    AmplicodeApplicationStateComponent.getInstance().jpaToolWindowState = selectedState.stateId

    val messageBus = ApplicationManager.getApplication().messageBus
    val prevStructureMode = if(prevState.id == "CustomJpaState") {
      state.structureMode
    } else {
      getStructureModeByState(prevState)
    }
    val currentStructureMode = structureField.selectedValue

    // Only CUSTOM persists the table rows and the chosen structure mode.
    if (selectedState == ViewState.CUSTOM) {
      designerTable.saveState(state)
      state.structureMode = currentStructureMode
    }

    if (prevStructureMode != currentStructureMode) {
      messageBus.syncPublisher<ProjectDesignerListener>(ProjectDesignerSwitcher.TOPIC)
        .switchStructureMode(prevStructureMode, currentStructureMode)
    }

    // switchState is published on every apply, even when the state id is unchanged.
    messageBus.syncPublisher<ProjectDesignerListener>(ProjectDesignerSwitcher.TOPIC).switchState(selectedState.stateId)
  }

  /**
   * This only ever yields Separate or Unified, never Project or None.
   */
  private fun getStructureModeByState(state: JpaToolWindowState): StructureMode {
    return if(state.isStructureSeparateToolWindow) {
      StructureMode.Separate
    } else {
      StructureMode.Unified
    }
  }

  override fun reset() {
    designerTable.loadFromState(state)
    structureField.selectedValue = state.structureMode
    val viewState = JpaToolWindowStateManager.getInstance().currentState
    // The view mode is chosen from the runtime type of the current state; any state other than
    // ProJpaState or CustomJpaState is shown as EXTENSIVE.
    stateField.selectedValue = when (viewState) {
      is ProJpaState -> ViewState.MINIMALISTIC
      is CustomJpaState -> ViewState.CUSTOM
      else -> ViewState.EXTENSIVE
    }
  }

  override fun getDisplayName() = DISPLAY_NAME

  override fun getId() = ID

  enum class ViewState(
    val caption: String,
    val stateId: String
  ) {
    EXTENSIVE(SettingsResourceBundle.message("view.mode.extensive"), "com.telsaria.ampjpb.ui.toolwindow.state.DefaultJpaState"),
    /**
     * isModified compares stateId with the stored tool-window state id, and apply stores it there.
     */
    MINIMALISTIC(SettingsResourceBundle.message("view.mode.minimalistic"), "ProJpaState"),
    CUSTOM(SettingsResourceBundle.message("view.mode.custom"), "CustomJpaState"),
    ;

    override fun toString(): String = caption
  }

}
