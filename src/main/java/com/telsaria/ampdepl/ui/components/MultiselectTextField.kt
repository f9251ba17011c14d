/*
 * Keeps a set of chosen strings in step with the text of a browse-button field. Choosing an entry
 * in the button's popup toggles it in the set, and typing a known entry adds it. Each change to
 * the set rewrites the text as the chosen entries, then any typed entries missing from the
 * available list, joined by the separator. The available list is fetched anew from the provider
 * for each popup, keystroke, rewrite and validation. DSL helpers add the field to a row, report
 * unknown typed entries on apply, and bind the selection to an observable property with a guard
 * against echoed updates.
 */
package com.telsaria.ampdepl.ui.components

import com.telsaria.ampdepl.ui.onTextChanged
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.util.getPreferredHeight
import com.intellij.ui.util.getPreferredWidth
import com.intellij.util.ui.EmptyIcon
import java.awt.Dimension
import java.awt.Point
import java.awt.event.InputEvent
import javax.swing.Icon
import com.telsaria.ampdepl.DeploymentBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class MultiselectTextField(
        val project: Project?,
        val itemsSeparator: String = ", ",
        val itemsPopupTitle: String? = null,
        val availableItemsProvider: () -> List<String>,
        val groupBy: ((String) -> String)? = null
) : TextFieldWithBrowseButton(ExpandableTextField()) {

    /**
     * Insertion-ordered set, so the text lists entries in the order they were first chosen and a
     * repeated entry appears once.
     */
    private val myItems = mutableSetOf<String>()

    /**
     * Reading gives a snapshot list; writing replaces the whole selection, dropping duplicates in
     * the given list, and rewrites the text.
     */
    var items: List<String>
        get() = myItems.toList()
        set(value) {
            myItems.clear()
            myItems.addAll(value)
            updateTextField()
        }

    init {
        isEditable = true

        // The browse button opens the item popup rather than a file chooser.
        addActionListener {

            // Total width of the field's inline extension icons, subtracted below so the popup's
            // left edge starts where those icons begin.
            val extensionsWidth = (childComponent as ExpandableTextField).extensions.fold(0) { acc, e -> acc + e.preferredSpace }
            val availableItems = availableItemsProvider.invoke()
            // Maps the first item of each group to the group's name, shown as a separator above
            // it; items a1, a2, b1 grouped by first letter give a1→a and b1→b.
            val separators = groupBy?.let { groupByFn ->
                availableItems.groupBy(groupByFn).map { it.value.first() to it.key }.toMap()
            } ?: emptyMap()

            val popup = MultiselectTextFieldPopup(this, availableItems, separators)
            // Width is the larger of list and title width; height is list plus title but capped at
            // 200 pixels, and the list's own preferred height is capped at 200 as well.
            popup.setSize(Dimension(maxOf(
                    popup.preferredContentSize.width,
                    popup.title.getPreferredWidth()
            ), minOf(popup.preferredContentSize.height + popup.title.getPreferredHeight(), 200)))

            popup.content.run {
                this.preferredSize = Dimension(this.getPreferredWidth(), minOf(this.getPreferredHeight(), 200))
            }

            popup.show(RelativePoint(this, Point(size.width - extensionsWidth, size.height)))
        }

        textField.onTextChanged() {
            val availableItems = availableItemsProvider.invoke()
            // Splits on the separator without its blanks and trims each piece, so with the default
            // ", " the text "a,b , c" yields a, b and c.
            text.split(itemsSeparator.trim()).map { it.trim() }.forEach {
                if (availableItems.contains(it) && !myItems.contains(it)) {
                    myItems.add(it)
                }
            }
        }
    }

    override fun getDefaultIcon(): Icon = AllIcons.General.InlineAdd

    override fun getHoveredIcon(): Icon = AllIcons.General.InlineAddHover

    override fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor?, parent: Disposable?) {}

    /**
     * Typed entries that are not in the available list survive the rewrite after the chosen ones,
     * while typed available entries that are not selected are dropped; with selection a and text
     * "a, x", toggling b gives "a, b, x".
     */
    private fun updateTextField() {
        val availableItems = availableItemsProvider.invoke()
        val manualAddedItems = text.split(itemsSeparator.trim())
                .map { it.trim() }
                .filter { !availableItems.contains(it) && it.isNotBlank() }

        text = when {
            myItems.isEmpty() && manualAddedItems.isEmpty() -> ""
            else -> StringUtil.join(myItems + manualAddedItems, itemsSeparator)
        }
    }

    /**
     * Called by the popup for each chosen row: adds the item if absent, removes it if present,
     * then rewrites the text.
     */
    fun toggleItem(item: String) {
        if (myItems.contains(item)) {
            myItems.remove(item)
        } else {
            myItems.add(item)
        }

        updateTextField()
    }

    /**
     * List popup over the available items; with more than five items the speed search field is
     * always shown.
     */
    private class MultiselectTextFieldPopup(textField: MultiselectTextField, availableItems: List<String>, separators: Map<String, String>) :
            ListPopupImpl(textField.project, ItemsPopupStep(textField, availableItems, separators)) {

        init {
            if (availableItems.size > 5) {
                setSpeedSearchAlwaysShown()
            }
        }

        /**
         * Replaces the base handling of the step returned by onChosen with a repaint and relayout,
         * so the checkmarks reflect the toggled item.
         */
        override fun handleNextStep(nextStep: PopupStep<*>?, parentValue: Any?, e: InputEvent?): Boolean {
            component.repaint()
            component.revalidate()
            return false
        }

        private class ItemsPopupStep(
                private val textField: MultiselectTextField,
                availableItems: List<String>,
                private val separators: Map<String, String>
        ) : BaseListPopupStep<String>(textField.itemsPopupTitle, availableItems) {
            /**
             * Unselected rows get a blank scaled 12-pixel icon, so their text lines up with
             * checked rows.
             */
            override fun getIconFor(value: String): Icon {
                return if (textField.items.contains(value)) AllIcons.Actions.Checked else JBUIScale.scaleIcon(EmptyIcon.create(12))
            }

            override fun getTextFor(value: String?): String {
                return value ?: ""
            }

            override fun isSpeedSearchEnabled(): Boolean {
                return true
            }

            /**
             * A group with a blank name gets no separator line.
             */
            override fun getSeparatorAbove(value: String?): ListSeparator? {
                return separators[value]?.let {
                    if (it.isNotBlank()) {
                        ListSeparator(it)
                    } else {
                        null
                    }
                }
            }

            override fun isMnemonicsNavigationEnabled(): Boolean {
                return false
            }

            /**
             * A null selection changes nothing.
             */
            override fun onChosen(selectedValue: String?, finalChoice: Boolean): PopupStep<*>? {
                if (selectedValue != null) {
                    textField.toggleItem(selectedValue)
                }
                return FINAL_CHOICE
            }
        }
    }
}

/**
 * Takes the provider last so it can be passed as a trailing lambda, then reorders the arguments
 * for the constructor.
 */
fun Row.multiselectTextField(
    project: Project?,
    itemsSeparator: String = ", ",
    itemsPopupTitle: String? = null,
    groupBy: ((String) -> String)? = null,
    availableItemsProvider: () -> List<String>
): Cell<MultiselectTextField> = cell(
    MultiselectTextField(project, itemsSeparator, itemsPopupTitle, availableItemsProvider, groupBy)
)

/**
 * On apply, fails when the text holds entries outside the available list; with available a, b and
 * text "a, x, y" the error names "x, y", while blank text or only known entries pass.
 */
fun Cell<MultiselectTextField>.validateSelectedItems(): Cell<MultiselectTextField> =
    validationOnApply { field ->
        val availableItems = field.availableItemsProvider()
        val selectedItems = field.text.split(field.itemsSeparator.trim())
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .filter { it !in availableItems }.takeIf { it.isNotEmpty() }
        if (field.text.isNotBlank() && selectedItems != null) {
            error(DeploymentBundle.message("multiselect.text.field.error", StringUtil.join(selectedItems, ", ")))
        } else null
    }

/**
 * One-way binding: the field takes the property's value at once and replaces its selection on each
 * later change.
 */
fun Cell<MultiselectTextField>.bindItems(property: ObservableProperty<List<String>>) = applyToComponent {
    items = property.get().toMutableList()
    // skips updates triggered while another update is in progress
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
}

/**
 * Two-way binding: the flag is shared, because setting items rewrites the text, which would set
 * the property, whose change handler would set items again.
 */
fun Cell<MultiselectTextField>.bindItems(property: ObservableMutableProperty<List<String>>) = applyToComponent {
    items = property.get().toMutableList()
    // skips updates triggered while another update is in progress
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
    // Pushes only the chosen entries; typed entries outside the available list never reach the
    // property.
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
