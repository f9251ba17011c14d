/*
 * Base for inspector text editors whose field carries a drop-down icon that opens a popup of
 * predefined values and extra actions. setProperty loads the variants, actions and field
 * extensions for the current item, and a click on the icon builds the popup from them. Choosing a
 * value goes through AddAction to onVariantSelected. WithSingleValue uses it to replace and commit
 * the text, and WithMultipleValues uses it to append to a comma-separated list.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.TextAccessor
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import java.awt.Point
import javax.swing.Icon
import javax.swing.JTextField

abstract class ComboBoxEditor(
    project: Project
) : TextFieldEditor<JTextField>(project), TextAccessor {
    /**
     * Refreshed from the subclass on every setProperty and empty until the first call.
     */
    private var variants: List<String> = listOf()
    private var actions: List<AnAction> = listOf()
    protected abstract fun getActionTooltip(): String
    protected abstract fun getPopupTitle(): String
    protected abstract fun actonIcon(hovered: Boolean): Icon
    abstract fun prepareTextVariants(): List<String>
    protected abstract fun onVariantSelected(variant: String)
    protected open fun prepareActionVariants(): List<AnAction> = listOf()
    protected open fun prepareAdditionalFieldExtensions(): List<ExtendableTextComponent.Extension> = listOf()

    /**
     * Always placed last among the field's extensions, after any extra ones from
     * prepareAdditionalFieldExtensions.
     */
    private val myDropDownExtension = object : ExtendableTextComponent.Extension {
        override fun getIcon(hovered: Boolean): Icon = actonIcon(hovered)
        override fun getTooltip(): String = getActionTooltip()
        override fun getActionOnClick(): Runnable = Runnable {
            onActionCalled()
        }
    }

    /**
     * The cast holds because createEditorComponent is final here and returns an
     * ExtendableTextField.
     */
    private val myExtendableTextField: ExtendableTextField
        get() = editorComponent as ExtendableTextField

    final override fun createEditorComponent(): ExtendableTextField {
        return ExtendableTextField()
    }

    private fun onActionCalled() {
        val menuActions = mutableListOf<AnAction>()
        // Actions come first, and a separator splits them from the value entries only when there
        // are any.
        if (actions.isNotEmpty()) {
            menuActions.addAll(actions)
            menuActions.add(Separator())
        }
        menuActions.addAll(variants.map { AddAction(it) })
        val actionGroup = DefaultActionGroup(menuActions)

        val popup = JBPopupFactory.getInstance()
            .createActionGroupPopup(
                getPopupTitle(),
                actionGroup,
                DataContext.EMPTY_CONTEXT,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                false
            )

        // The popup is anchored at the field's bottom edge, shifted left by the total width of its
        // extensions; for a field 200 wide with extensions taking 16 and 20, x is 164.
        val extensionsWidth = myExtendableTextField.extensions.fold(0) { acc, e ->
            acc + e.preferredSpace
        }

        val relativePoint = RelativePoint(
            myExtendableTextField,
            Point(
                myExtendableTextField.size.width - extensionsWidth,
                myExtendableTextField.size.height
            )
        )
        popup.show(relativePoint)
    }

    /**
     * Splits on commas and trims each part, so empty text yields one blank entry and "a, b" yields
     * a and b.
     */
    protected fun getFieldValues(): List<String> {
        return myExtendableTextField.text.split(',').map { it.trim() }
    }

    protected fun setFieldValues(value: List<String>) {
        myExtendableTextField.text = value.joinToString(", ")
    }

    /**
     * The hooks run after super.setProperty, and their results replace those of the previous item.
     */
    final override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        super.setProperty(propertyItem)
        variants = prepareTextVariants()
        actions = prepareActionVariants()
        myExtendableTextField.extensions = prepareAdditionalFieldExtensions() + myDropDownExtension
    }

    override fun getText(): String =
        editorComponent.text

    override fun setText(text: String?) {
        editorComponent.text = text
    }

    abstract class WithSingleValue(project: Project) : ComboBoxEditor(project) {
        private val actionTooltip = "Select Value"
        override fun getActionTooltip(): String = actionTooltip
        override fun getPopupTitle(): String = getActionTooltip()
        override fun actonIcon(hovered: Boolean): Icon = AllIcons.Actions.FindAndShowNextMatches
        /**
         * Replaces the whole text with the variant and passes it to stopEditing, while the
         * multi-value editor only edits the text.
         */
        override fun onVariantSelected(variant: String) {
            editorComponent.text = variant
            stopEditing(editorComponent.text)
        }
    }

    abstract class WithMultipleValues(project: Project) : ComboBoxEditor(project) {
        private val actionTooltip = "Add Value"
        override fun getActionTooltip(): String = actionTooltip
        override fun getPopupTitle(): String = getActionTooltip()
        override fun actonIcon(hovered: Boolean): Icon = AllIcons.General.Add

        /**
         * Blank entries are dropped before appending, so "a, " plus b splits to a and a blank,
         * keeps a, and becomes "a, b"; an empty field becomes just the variant.
         */
        override fun onVariantSelected(variant: String) {
            setFieldValues(getFieldValues().filter { it.isNotBlank() } + variant)
        }
    }

    /**
     * Inner so that it can read the field's current values and call the enclosing editor's
     * onVariantSelected.
     */
    inner class AddAction(private val value: String) : AnAction(value) {

        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

        /**
         * Hides a variant already present in the field; with text "a, b", the entry for b is
         * hidden.
         */
        override fun update(e: AnActionEvent) {
            super.update(e)
            e.presentation.setEnabledAndVisible(
                !getFieldValues()
                    .contains(value)
            )
        }

        override fun actionPerformed(e: AnActionEvent) {
            onVariantSelected(value)
        }
    }
}
