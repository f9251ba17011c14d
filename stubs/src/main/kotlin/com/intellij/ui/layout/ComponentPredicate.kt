// Stand-in for the IntelliJ Platform's ComponentPredicate: a boolean that follows UI state, with change listeners.
package com.intellij.ui.layout

import com.intellij.openapi.observable.properties.ObservableProperty
import java.awt.event.ItemEvent
import javax.swing.AbstractButton
import javax.swing.JComboBox

abstract class ComponentPredicate : () -> Boolean {
    abstract fun addListener(listener: (Boolean) -> Unit)

    companion object {
        @JvmField
        val TRUE: ComponentPredicate = constant(true)

        @JvmField
        val FALSE: ComponentPredicate = constant(false)

        private fun constant(value: Boolean) = object : ComponentPredicate() {
            override fun invoke(): Boolean = value
            override fun addListener(listener: (Boolean) -> Unit) {}
        }

        @JvmStatic
        fun fromValue(value: Boolean): ComponentPredicate = if (value) TRUE else FALSE

        @JvmStatic
        fun fromObservableProperty(property: ObservableProperty<Boolean>): ComponentPredicate = object : ComponentPredicate() {
            override fun invoke(): Boolean = property.get()
            override fun addListener(listener: (Boolean) -> Unit) = property.afterChange(listener)
        }
    }
}

val AbstractButton.selected: ComponentPredicate
    get() = object : ComponentPredicate() {
        override fun invoke(): Boolean = isSelected
        override fun addListener(listener: (Boolean) -> Unit) {
            addChangeListener { listener(isSelected) }
        }
    }

fun <T> JComboBox<T>.selectedValueMatches(predicate: (T?) -> Boolean): ComponentPredicate = object : ComponentPredicate() {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Boolean = predicate(selectedItem as T?)

    @Suppress("UNCHECKED_CAST")
    override fun addListener(listener: (Boolean) -> Unit) {
        addItemListener { if (it.stateChange == ItemEvent.SELECTED) listener(predicate(selectedItem as T?)) }
    }
}

fun <T> JComboBox<T>.selectedValueIs(value: T): ComponentPredicate = selectedValueMatches { it == value }

infix fun ComponentPredicate.and(other: ComponentPredicate): ComponentPredicate = combine(this, other) { a, b -> a && b }

infix fun ComponentPredicate.or(other: ComponentPredicate): ComponentPredicate = combine(this, other) { a, b -> a || b }

operator fun ComponentPredicate.not(): ComponentPredicate {
    val source = this
    return object : ComponentPredicate() {
        override fun invoke(): Boolean = !source()
        override fun addListener(listener: (Boolean) -> Unit) = source.addListener { listener(!it) }
    }
}

private fun combine(a: ComponentPredicate, b: ComponentPredicate, op: (Boolean, Boolean) -> Boolean) = object : ComponentPredicate() {
    override fun invoke(): Boolean = op(a(), b())
    override fun addListener(listener: (Boolean) -> Unit) {
        a.addListener { listener(op(it, b())) }
        b.addListener { listener(op(a(), it)) }
    }
}
