/*
 * Builds Swing radio buttons for enum values inside a Kotlin UI DSL panel and keeps them in
 * two-way step with an observable property. enumButtonsGroup creates the group, lays its buttons
 * out in one row and can tie their enabled state to a predicate. Callers then use bindSelected,
 * select or the selected predicate on the returned group. Both buttonsGroup functions forward to
 * enumButtonsGroup, and the inline one takes its values from the reified enum type.
 */
package com.telsaria.ampintellij.ui

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.ButtonGroup
import javax.swing.JRadioButton

/**
 * A row of radio buttons, one for each value of an enum; one value is selected at a time.
 */
class EnumButtonsGroup<T : Enum<T>> internal constructor(values: Array<T>, titleProvider: (T) -> String) {

    /**
     * Adding every button to one ButtonGroup means selecting one clears the others. No button is
     * selected until select or bindSelected is called.
     */
    private val group = ButtonGroup()
    /**
     * associateWith keeps the order of values, so the row shows the buttons in that order.
     */
    internal val buttons: Map<T, JRadioButton> = values.associateWith { value ->
        JRadioButton(titleProvider(value)).also { group.add(it) }
    }

    val selectedValue: T?
        get() = buttons.entries.firstOrNull { it.value.isSelected }?.key

    fun select(value: T) {
        // A value with no button is ignored.
        buttons[value]?.isSelected = true
    }

    /**
     * Selects the property's value now and whenever it changes, and sets the property when the user
     * selects another button.
     */
    fun bindSelected(property: ObservableMutableProperty<T>): EnumButtonsGroup<T> {
        // Both directions check before writing, so a change from either side does not bounce back.
        // The property listener skips a value that is already selected, and the button listener
        // skips a value the property already holds.
        select(property.get())
        property.afterChange { if (selectedValue != it) select(it) }
        buttons.forEach { (value, button) ->
            button.addItemListener { if (button.isSelected && property.get() != value) property.set(value) }
        }
        return this
    }

    /** True while the button of the value is selected. */
    fun selected(value: T): ComponentPredicate = object : ComponentPredicate() {
        override fun invoke(): Boolean = buttons[value]?.isSelected == true

        override fun addListener(listener: (Boolean) -> Unit) {
            // A change on any button re-evaluates the predicate, so a listener may receive the
            // same result more than once.
            buttons.values.forEach { button -> button.addItemListener { listener(invoke()) } }
        }
    }
}

/**
 * A titled row of radio buttons for the enum values, enabled while the predicate holds (always
 * without one).
 */
inline fun <reified T : Enum<T>> Panel.buttonsGroup(
    rowTitle: String?,
    enabledPredicate: ComponentPredicate? = null,
    values: Array<T> = enumValues<T>(),
    noinline titleProvider: (T) -> String,
): EnumButtonsGroup<T> = enumButtonsGroup(rowTitle, enabledPredicate, values, titleProvider)

/**
 * Non-inline overload for callers without a reified type. It never takes an enabled predicate.
 */
fun <T : Enum<T>> Panel.buttonsGroup(
    title: String?,
    items: Array<T>,
    titleGetter: (T) -> String,
): EnumButtonsGroup<T> = enumButtonsGroup(title, null, items, titleGetter)

fun <T : Enum<T>> Panel.enumButtonsGroup(
    rowTitle: String?,
    enabledPredicate: ComponentPredicate?,
    values: Array<T>,
    titleProvider: (T) -> String,
): EnumButtonsGroup<T> {
    val buttonsGroup = EnumButtonsGroup(values, titleProvider)
    // A null title still makes a row, titled with an empty string.
    row(rowTitle ?: "") {
        buttonsGroup.buttons.values.forEach { button ->
            val cell = cell(button)
            // Without a predicate, the buttons stay enabled.
            if (enabledPredicate != null) cell.enabledIf(enabledPredicate)
        }
    }
    return buttonsGroup
}
