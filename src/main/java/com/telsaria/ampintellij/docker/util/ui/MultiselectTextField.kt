/*
 * A text field with a browse button that lets the user pick several strings from a supplied list,
 * keeping the chosen items and the text in step. The button opens a list popup whose rows toggle
 * items, and each toggle rewrites the text as the selected items joined by the separator, followed
 * by any hand-typed entries that are not in the list. Typing a listed item selects it as well.
 * Row.multiselectTextField places the field in a UI DSL row and reports unlisted entries on apply,
 * while the bindItems extensions link the item list to an observable property, using a flag so an
 * update does not bounce back.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampdepl.ui.onTextChanged
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EmptyIcon
import java.awt.Point
import java.awt.event.InputEvent
import javax.swing.Icon
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class MultiselectTextField(
        private val project: Project?,
        private val itemsSeparator: String = ", ",
        private val itemsPopupTitle : String? = null,
        private val availableItemsProvider: () -> List<String>
): TextFieldWithBrowseButton(ExpandableTextField()) {

    /**
     * Selected items in the order they were added. Typing only adds to this list; items leave it
     * only through toggleItem or the items setter.
     */
    private val itemsMutable : MutableList<String> = mutableListOf()

    init {
        setEditable(true)
        addActionListener {
            // Open the popup under the field, left of the inline extension icons
            val extensionWidth = (childComponent as ExpandableTextField).extensions.fold(0) { acc, e -> acc + e.preferredSpace }
            // The point is the field's bottom edge, at its width minus the summed preferredSpace
            // of the inline extensions.
            MultiselectTextFieldPopup(this).show(RelativePoint(this, Point(size.width - extensionWidth, size.height)))
        }

        // Items typed by hand that are available get selected as well
        textField.onTextChanged {
            val availableItems = availableItemsProvider()
            // Splits on the trimmed separator, so with ", " the text "a, b ,c" yields a, b and c
            // after trimming each part.
            text.split(itemsSeparator.trim()).map { it.trim() }.forEach {
                if (availableItems.contains(it) && !itemsMutable.contains(it))
                    itemsMutable.add(it)
            }
        }
    }

    /**
     * The getter returns a copy; the setter replaces the selection and rewrites the text.
     */
    var items : List<String>
        get() = itemsMutable.toList()
        set(value) {
            itemsMutable.clear()
            itemsMutable.addAll(value)
            updateTextField()
        }

    override fun getHoveredIcon(): Icon = AllIcons.General.InlineAddHover
    override fun getDefaultIcon(): Icon = AllIcons.General.InlineAdd

    /**
     * Left empty, so no file path completion is installed on the field.
     */
    override fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor?, parent: Disposable?) {}

    private fun updateTextField() {
        val availableItems = availableItemsProvider()
        // Entries kept are those that are neither listed nor selected and not blank. With
        // available [a, b], text "a, x" and b just toggled on, this yields [x], and the text
        // becomes "a, b, x". A listed item that was toggled off drops out of the text because it
        // is listed.
        val manualAddedItems = text.split(itemsSeparator.trim()).map { it.trim() }.filter { !availableItems.contains(it) && !itemsMutable.contains(it) && !it.isBlank() }
        text =  if (itemsMutable.isEmpty() && manualAddedItems.isEmpty())
            ""
        else
            StringUtil.join(itemsMutable + manualAddedItems, itemsSeparator)
    }

    fun toggleItem(item: String) {
        if (itemsMutable.contains(item)) {
            itemsMutable.remove(item)
        } else {
            itemsMutable.add(item)
        }
        updateTextField()
    }

    private class MultiselectTextFieldPopup(textField: MultiselectTextField) : ListPopupImpl(textField.project, ItemsPopupStep(textField)) {

        init {
            // A persistent speed search field is shown once the list has more than five items.
            if (textField.availableItemsProvider().size > 5)
                setSpeedSearchAlwaysShown()
        }

        override fun handleNextStep(nextStep: PopupStep<*>?, parentValue: Any?, e: InputEvent?): Boolean {
            // Repaints the list so the check icons reflect the item just toggled.
            component.repaint()
            component.revalidate()
            return false
        }

        /**
         * The popup's rows come from one call to availableItemsProvider, made when the popup is
         * built.
         */
        private class ItemsPopupStep(private val textField: MultiselectTextField) : BaseListPopupStep<String>(textField.itemsPopupTitle, textField.availableItemsProvider()) {

            override fun onChosen(selectedValue: String?, finalChoice: Boolean): PopupStep<*>? {
                if (selectedValue != null)
                    textField.toggleItem(selectedValue)
                return FINAL_CHOICE
            }

            override fun getIconFor(value: String): Icon {
                return if (textField.items.contains(value))
                    AllIcons.Actions.Checked
                else
                    JBUIScale.scaleIcon(EmptyIcon.create(12))
            }

            override fun getTextFor(value: String?): String = value ?: ""

            override fun isSpeedSearchEnabled(): Boolean = true
            override fun isMnemonicsNavigationEnabled(): Boolean = false
        }
    }
}

fun Row.multiselectTextField(
    project: Project?,
    itemsSeparator: String = ", ",
    itemsPopupTitle: String? = null,
    availableItemsProvider: () -> List<String>
): Cell<MultiselectTextField> {
    return cell(
        MultiselectTextField(
            project,
            itemsSeparator,
            itemsPopupTitle,
            availableItemsProvider
        )
    )
        .validationOnApply {
            // Collects non-blank entries that the provider does not list; with available [a], the
            // text "a, zz" yields [zz].
            val incorrectItems = it.text.split(itemsSeparator.trim()).map { item -> item.trim() }.filter { item ->
                !availableItemsProvider().contains(item) && item.isNotBlank()
            }
            if (it.text.isNotBlank() && incorrectItems.isNotEmpty()) {
                // Picks the verb form for the message according to how many entries are wrong.
                val partOfMessage = if (incorrectItems.size == 1) "doesn't" else "don't"
                error(
                    DockerBundle.message(
                        "multiselect.text.field.error",
                        StringUtil.join(incorrectItems, ", "),
                        partOfMessage
                    )
                )
            } else {
                null
            }
        }
}

/**
 * Read-only variant: each property change is copied into the field, but edits in the field are
 * never written back.
 */
fun Cell<MultiselectTextField>.bindItems(property: ObservableProperty<List<String>>) = applyToComponent {
    items = property.get().toMutableList()

    // Prevents the property and the field from updating each other in a loop
    val mutex = AtomicBoolean()
    property.afterChange {
        // Setting items rewrites the text, which in the mutable variant triggers the text
        // listener; while this flag is held, that listener skips writing back to the property.
        if (mutex.compareAndSet(false, true)) {
            try {
                items = property.get().toMutableList()
            } finally {
                mutex.set(false)
            }
        }
    }
}

fun Cell<MultiselectTextField>.bindItems(property: ObservableMutableProperty<List<String>>) = applyToComponent {
    items = property.get().toMutableList()

    // Prevents the property and the field from updating each other in a loop
    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                items = property.get().toMutableList()
            } finally {
                mutex.set(false)
            }
        }
    }

    // Every text change writes the current selection to the property. The flag stops the resulting
    // afterChange from setting items again, which would rewrite the text once more.
    whenTextChanged {
        if (mutex.compareAndSet(false, true)) {
            try {
                property.set(items)
            } finally {
                mutex.set(false)
            }
        }
    }
}
