/*
 * Extensions for the IntelliJ Kotlin UI DSL that add required-field and number checks, two-way
 * text bindings and property-driven enabled, visible and comment state to cells, rows and panels.
 * Nearly every helper returns its receiver, so calls can be chained while building a row.
 * Property-driven helpers apply the property's current value once and then follow it through
 * afterChange. The two text bindings share a guard pattern: an AtomicBoolean is set around each
 * write so that the echo from the other side is skipped. panelWithValidators builds a panel and
 * registers its validators against the given Disposable.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampsbb.service.exceptionhandler.HttpStatus
import com.telsaria.ampsbb.ui.ItemsTextField
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.EditorTextField
import com.intellij.ui.TextAccessor
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTextField

/**
 * Links the property and the combo's document both ways. The property's current value is not
 * copied into the combo here, so only later changes move across.
 */
fun SPackageNameReferenceEditorCombo.bind(property: GraphProperty<String>): SPackageNameReferenceEditorCombo {
    val comboBox = this
    // the mutex prevents endless update loops between the property and the document
    val mutex = AtomicBoolean()
    property.afterChange {
        // This succeeds only when neither side is mid-update. For example, typing "a" sets the
        // property, whose listener then finds the flag set and does not write "a" back.
        if (mutex.compareAndSet(false, true)) {
            try {
                comboBox.text = it
            } finally {
                // Clearing the flag in finally keeps the binding working even if a setter throws;
                // otherwise both directions would stay blocked.
                mutex.set(false)
            }
        }
    }
    comboBox.textField.document.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(event.document.text)
                } finally {
                    mutex.set(false)
                }
            }
        }
    })
    return comboBox
}

fun <T: JComponent> Cell<T>.withTooltip(tooltip: String?): Cell<T> {
    component.toolTipText = tooltip
    return this
}

/** The same with the cell passed first, e.g. withTooltip(textField(), text). */
@JvmName("withTooltipOf")
fun <T: JComponent> withTooltip(cell: Cell<T>, tooltip: String?): Cell<T> = cell.withTooltip(tooltip)

@JvmName("mandatoryOf")
fun <T> mandatory(cell: Cell<T>): Cell<T> where T: JComponent, T: TextAccessor = cell.mandatory()

/**
 * Disabled or hidden fields always pass, and text made only of whitespace counts as blank.
 */
fun <T> Cell<T>.mandatory(): Cell<T> where T: JComponent, T: TextAccessor {
    validationOnApply { target ->
        if (target.isEnabled && target.isVisible && target.text.isBlank()) error("Must not be blank")
        else null
    }
    return this
}

fun Cell<ItemsTextField>.mandatoryItems(): Cell<ItemsTextField> {
    validationOnApply { target ->
        if (target.isEnabled && target.isVisible && target.text.isBlank()) error("Must not be blank")
        else null
    }
    return this
}

fun Cell<JTextField>.mandatoryIf(condition: () -> Boolean): Cell<JTextField> {
    validationOnApply { target ->
        val text = target.text
        // Because of short-circuiting, condition() runs only when the field is enabled, visible
        // and blank, and it is checked at apply time, not when the cell is built.
        if (target.isEnabled && target.isVisible && text.isBlank() && condition()) error("Must not be blank")
        else null
    }
    return this
}

@JvmName("mandatoryComboBox")
fun <E> Cell<ComboBox<E>>.mandatory(): Cell<ComboBox<E>> {
    // A combo with no selection has a null item, so it fails this check.
    validationOnApply { target ->
        if (target.isEnabled && target.isVisible && target.item == null) ValidationInfo("Is required") else null
    }
    return this
}

/** The same check under the name the dialogs call it by. */
@JvmName("mandatoryComboBoxCell")
fun <E> Cell<ComboBox<E>>.mandatoryComboBox(): Cell<ComboBox<E>> = mandatory()

fun Cell<JBTextField>.emptyText(text: String?): Cell<JBTextField> {
    // A null text leaves any existing placeholder as it is.
    if (text != null) {
        component.emptyText.text = text
    }
    return this
}

fun Cell<ExpandableTextField>.emptyExpandableText(text: String?): Cell<ExpandableTextField> {
    if (text != null) {
        component.emptyText.text = text
    }
    return this
}

fun Cell<JBTextField>.intValidation(): Cell<JBTextField> {

    // Blank input passes. "-3" gives "Should be positive", while "0" passes. "12a", or a value
    // outside the Int range such as "3000000000", makes toInt throw and gives "Invalid number
    // value".
    validationOnApply {
        try {
            val text = it.text
            if (!text.isBlank()) {
                val value = text.toInt()
                if (value < 0) {
                    return@validationOnApply ValidationInfo("Should be positive")
                }
            }
            null
        } catch (e: NumberFormatException) {
            return@validationOnApply ValidationInfo("Invalid number value")
        }
    }

    return this
}

fun Panel.titledSeparator(title: String): Row {
    return row {
        val separator = TitledSeparator(title)
        cell(separator).align(AlignX.FILL)
    }
}

fun <C : JComponent> Cell<C>.enableIf(property: ObservableProperty<Boolean>): Cell<C> {
    val cell = this
    // The current value is applied first, so the cell starts in the right state before any change
    // arrives.
    enabled(property.get())
    property.afterChange { cell.enabled(it) }
    return cell
}

fun <C : JComponent> Cell<C>.enableIfNot(property: ObservableProperty<Boolean>): Cell<C> {
    val cell = this
    enabled(!property.get())
    property.afterChange { cell.enabled(!it) }
    return cell
}

fun <C : JComponent> Cell<C>.visibleIf(property: ObservableProperty<Boolean>): Cell<C> {
    val cell = this
    visible(property.get())
    property.afterChange { cell.visible(it) }
    return cell
}

fun Row.visibleIf(property: ObservableProperty<Boolean>): Row {
    val row = this
    row.visible(property.get())
    property.afterChange { row.visible(it) }
    return row
}

fun RowsRange.visibleIf(property: ObservableProperty<Boolean>): RowsRange {
    val range = this
    range.visible(property.get())
    property.afterChange { range.visible(it) }
    return range
}

/** The same with the owner of the validators passed first, e.g. panelWithValidators(this) { ... }. */
@JvmName("panelWithValidatorsOf")
fun panelWithValidators(parent: Disposable, init: Panel.() -> Unit): DialogPanel = parent.panelWithValidators(init)

fun Disposable.panelWithValidators(init: Panel.() -> Unit): DialogPanel {
    val panel = panel(init)
    panel.registerValidators(this)
    return panel
}

/**
 * The property's value is ignored, and condition() is re-run on every change. This lets a row
 * follow a derived test, such as a comparison against one choice.
 */
fun <T> Row.visibleIf(property: ObservableProperty<T>, condition: () -> Boolean): Row {
    val row = this
    row.visible(condition())
    property.afterChange { row.visible(condition()) }
    return row
}

fun <T : JComponent?> Cell<T>.focusedIf(condition: () -> Boolean): Cell<T> {
    // This is evaluated once, when the cell is built, and is not checked again later.
    if (condition.invoke()) {
        focused()
    }
    return this
}

fun <T : JComponent?> Cell<T>.withCustomGaps(gaps: UnscaledGaps?): Cell<T> {
    // Null gaps leave the cell unchanged.
    return gaps?.let { customize(it) } ?: this
}


fun <T : EditorTextField> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> {
    val cell = this
    // This runs before either listener is added, so the initial copy does not trigger them. Unlike
    // bind, this binding starts the editor from the property's current value.
    cell.component.text = property.get()
    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                cell.component.text = it
            } finally {
                mutex.set(false)
            }
        }
    }
    cell.component.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            if (mutex.compareAndSet(false, true)) {
                try {
                    // This reads the component's text rather than the event's document.
                    property.set(cell.component.text)
                } finally {
                    mutex.set(false)
                }
            }
        }
    })
    return cell
}

fun Row.httpStatusComboBox(): Cell<ComboBox<HttpStatus?>> {
    val comboBox = object:ComboBox<HttpStatus?>(
            (listOf(null) + HttpStatus.entries.sortedBy { it.value() }).toTypedArray()) {

        init {
            ComboboxSpeedSearch.installOn(this)

            renderer = object:ColoredListCellRenderer<HttpStatus?>() {
                override fun customizeCellRenderer(list: JList<out HttpStatus?>, value: HttpStatus?, index: Int, selected: Boolean, hasFocus: Boolean) {
                    // The null entry draws as an empty row with no icon.
                    if (value == null) return
                    append("${value.value()} ${value.reasonPhrase}")
                    icon = if (value.isError)
                        AllIcons.General.BalloonError
                    else
                        AllIcons.General.BalloonInformation
                }
            }
        }
    }
    return cell(comboBox)
}

fun <T> Cell<*>.comment(property: ObservableProperty<T>, textProvider: (T) -> String): Cell<*> {
    // Calling comment("") first creates the comment label, so comment is not null for the lines
    // below. Each change re-runs textProvider with the new value.
    comment("")
    comment?.text = textProvider.invoke(property.get())
    property.afterChange {
        comment?.text = textProvider.invoke(it)
    }
    return this
}
