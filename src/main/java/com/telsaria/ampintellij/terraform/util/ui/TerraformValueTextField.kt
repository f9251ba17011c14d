/*
 * Provides a text field whose content is either a literal string or a Terraform variable name,
 * switched by a toggle icon inside the field. The mode lives in one observable boolean shared with
 * the toggle action, and each change to it runs toggleVariableMode. That method saves the outgoing
 * text, shows the other saved value and swaps the field's extension icons. Every text edit is
 * written into the value object for the current mode. The Row and Cell helpers place the field in
 * a UI DSL form and sync it both ways with an observable property.
 */
package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampdepl.ui.onTextChanged
import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFVariable
import com.telsaria.ampintellij.terraform.util.TFStringValue
import com.telsaria.ampintellij.terraform.util.TFValue
import com.telsaria.ampintellij.terraform.util.TFVariableValue
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.popup.list.ListPopupImpl
import java.awt.Dimension
import javax.swing.Icon
import kotlin.math.min
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

/**
 * TextField with capability to switch between TFStringValue and TFVariableValue
 * @property tfConfiguration TFConfiguration must be set for valid variables dropdown
 */
class TerraformValueTextField(private val tfConfiguration: TFConfiguration,
                              private val preferredVariableNameProvider: (() -> String)? = null
): ExtendableTextField() {
    /**
     * The getter returns the live object for the current mode, so later edits show up in a value
     * read earlier. The setter stores the object before flipping the mode, so toggleVariableMode
     * already sees the new object. A value of neither subtype changes nothing.
     */
    var tfValue: TFValue
        get() = if(myVariableMode.get()) myVariable else myValue
        set(value) {
            when(value) {
                is TFVariableValue -> {
                    myVariable = value
                    myVariableMode.set(true)
                }
                is TFStringValue -> {
                    myValue = value
                    myVariableMode.set(false)
                }
            }
        }

    /**
     * This is the single source of truth for the mode, read and written by the toggle action, the
     * extension and the tfValue accessor.
     */
    private val myVariableMode = AtomicBooleanProperty(false)
    /**
     * Both values are kept so that switching modes back and forth restores what was last typed in
     * each mode.
     */
    private var myVariable = TFVariableValue("")
    private var myValue = TFStringValue("")
    private val myToggleAction = ToggleVariableModeAction(myVariableMode)

    /**
     * The current text is saved before the text is replaced. For example, with text "abc", a blank
     * variable and a provider returning "region", myValue becomes "abc" and the field shows
     * "region". If no name is available, the popup opens so one can be picked.
     */
    private fun toggleVariableMode(variableMode: Boolean) {
        if(variableMode) {
            myValue.value = this.text
            if(myVariable.variable.isBlank() && preferredVariableNameProvider != null) myVariable.variable = preferredVariableNameProvider.invoke()
            text = myVariable.variable
            // In variable mode the field gains the variable-picker button and a leading variable
            // icon. String mode keeps only the toggle.
            extensions = listOf(myToggleVariableModeExt, myVariablePopupExt, myVariableIconExt)
            if(text.isNullOrBlank()) showVariablesPopup()
        } else {
            myVariable.variable = text
            text = myValue.value
            extensions = listOf(myToggleVariableModeExt)
        }
    }

    /**
     * Mirrors the toggle action's icons and tooltip, so the in-field button looks like the action.
     */
    private val myToggleVariableModeExt =
        object : ExtendableTextComponent.Extension {
            override fun getIcon(hovered: Boolean): Icon? {
                val presentation: Presentation = myToggleAction.templatePresentation
                return if (isSelected()) {
                    presentation.selectedIcon
                } else if (hovered) {
                    presentation.hoveredIcon
                } else {
                    presentation.icon
                }
            }

            override fun getTooltip(): String? {
                return myToggleAction.templateText
            }

            override fun isSelected(): Boolean {
                return myToggleAction.isSelected()
            }

            // ToggleAction.actionPerformed sets the negation of isSelected. A click therefore
            // flips myVariableMode, which triggers toggleVariableMode.
            override fun getActionOnClick(): Runnable? {
                return Runnable { myToggleAction.actionPerformed(createActionEvent()) }
            }

            // An empty data context is enough because the action only touches the shared boolean.
            private fun createActionEvent(): AnActionEvent {
                return AnActionEvent.createEvent(
                    DataContext.EMPTY_CONTEXT,
                    myToggleAction.templatePresentation.clone(), "popup", ActionUiKind.NONE, null
                )
            }
        }

    private val myVariableIconExt = object : ExtendableTextComponent.Extension {
        override fun getIcon(hovered: Boolean): Icon {
            return AmplicodeTerraformIcons.variable
        }

        override fun isIconBeforeText(): Boolean {
            return true
        }
    }

    private val myVariablePopupExt = object : ExtendableTextComponent.Extension {
        override fun getIcon(hovered: Boolean): Icon {
            return AllIcons.General.InlineVariables
        }

        override fun getTooltip(): String {
            return "Select variable"
        }

        override fun getActionOnClick(): Runnable {
            return Runnable {
                showVariablesPopup()
            }
        }
    }

    /**
     * The popup is as wide as the field, and its height is capped at 200 px. A list that prefers
     * 350 px gets 200 px, while one that prefers 120 px keeps 120 px.
     */
    private fun showVariablesPopup() {
        ListPopupImpl(null, myVariablesPopupStep).apply {
            size = Dimension(this@TerraformValueTextField.width, min(this.preferredContentSize.height, 200))
        }.showUnderneathOf(this)
    }

    private val myVariablesPopupStep = object : BaseListPopupStep<TFVariable?>(null, tfConfiguration.variables) {
        override fun onChosen(selectedValue: TFVariable?, finalChoice: Boolean): PopupStep<*>? {
            // Setting the text goes through the text-change listener, so the chosen name also
            // lands in myVariable. A null choice leaves the text unchanged.
            selectedValue?.name?.let {
                text = it
            }
            return FINAL_CHOICE
        }

        override fun getTextFor(value: TFVariable?) = value?.name ?: ""

        override fun getIconFor(value: TFVariable?) = AmplicodeTerraformIcons.variable

        override fun isSpeedSearchEnabled() = true

        override fun isMnemonicsNavigationEnabled() = false
    }

    /**
     * This block comes after all field initializers because it references the extensions and the
     * mode property, which must already be built.
     */
    init {
        myVariableMode.afterChange { mode ->
            toggleVariableMode(mode)
        }
        extensions = listOf(myToggleVariableModeExt)
        // Each edit updates the current mode's object, so tfValue always reflects what is shown.
        this.onTextChanged() {
            if (myVariableMode.get()) myVariable.variable = text
            else myValue.value = text
        }
    }

    /**
     * setSelected writes the shared boolean, and the field's afterChange listener then performs
     * the actual mode switch.
     */
    class ToggleVariableModeAction(private val myState: AtomicBooleanProperty): ToggleAction("Use Terraform Variable", null, AmplicodeTerraformIcons.variableToggle) {

        init {
            val presentation: Presentation = templatePresentation
            presentation.hoveredIcon = AmplicodeTerraformIcons.variableToggle
            presentation.selectedIcon = AmplicodeTerraformIcons.variableToggle
        }

        /**
         * This event-free overload lets the in-field extension report the state without building
         * an AnActionEvent.
         */
        fun isSelected(): Boolean {
            return myState.get()
        }

        override fun isSelected(e: AnActionEvent): Boolean {
            return myState.get()
        }

        override fun setSelected(e: AnActionEvent, state: Boolean) {
            myState.set(state)
        }

        /**
         * The update can run off the UI thread because it only reads an atomic property.
         */
        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.BGT
        }
    }

}

fun Row.tfTextField(tfConfiguration: TFConfiguration, 
                    preferredVariableNameProvider: (() -> String)? = null) = cell(TerraformValueTextField(tfConfiguration, preferredVariableNameProvider))

/**
 * The field starts from the property's value, and afterwards each side pushes its changes to the
 * other.
 */
fun Cell<TerraformValueTextField>.bindValue(prop: ObservableMutableProperty<TFValue>): Cell<TerraformValueTextField> =
    applyToComponent {
        tfValue = prop.get()
        // Setting tfValue changes the text, and a text change sets the property. The flag makes
        // whichever callback fires second skip its update, so a change does not echo back in a
        // loop.
        val mutex = AtomicBoolean()

        prop.afterChange { newValue ->
            if (mutex.compareAndSet(false, true)) {
                try {
                    tfValue = newValue
                } finally {
                    mutex.set(false)
                }
            }
        }
        whenTextChanged {
            if (mutex.compareAndSet(false, true)) {
                try {
                    // The property receives the field's own value object for the current mode.
                    prop.set(tfValue)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
