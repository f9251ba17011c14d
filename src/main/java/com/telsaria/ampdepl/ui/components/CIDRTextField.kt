package com.telsaria.ampdepl.ui.components

import com.telsaria.ampdepl.ui.onTextChanged
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.JBIntSpinner
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.StartupUiUtil
import java.awt.BorderLayout
import java.util.EventListener
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SwingConstants
import kotlin.ranges.IntRange
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class CIDRTextField(
    maskRange: IntRange
) : JPanel(
    BorderLayout(if (SystemInfo.isMac || StartupUiUtil.isDarkTheme()) 0 else 2, 0)
) {
    private val ipAddressField = JBTextField()

    private val maskPanel = JPanel(BorderLayout())
    private val separatorLabel = JBLabel("/")
    /**
     * The spinner starts at the range's first value, so a range of 8..32 shows 8 until a value is
     * set.
     */
    private val maskSpinner = JBIntSpinner(maskRange.first, maskRange.first, maskRange.last, maskRange.step).apply {
        (editor as? JSpinner.NumberEditor)?.textField?.horizontalAlignment = SwingConstants.LEFT
    }

    init {
        maskPanel.add(separatorLabel, BorderLayout.WEST)
        maskPanel.add(maskSpinner, BorderLayout.CENTER)

        add(ipAddressField, BorderLayout.CENTER)
        add(maskPanel, BorderLayout.EAST)

        ipAddressField.onTextChanged { notifyListeners() }
        maskSpinner.addChangeListener { notifyListeners() }
    }

    var minMask: Int
        get() {
            return maskSpinner.min
        }
        set(value) {
            maskSpinner.min = value
        }

    var maxMask: Int
        get() {
            return maskSpinner.max
        }
        set(value) {
            maskSpinner.max = value
        }

    var value: String
        get() = "${ipAddressField.text}/${maskSpinner.value}"
        set(value) {
            ipAddressField.text = value.substringBeforeLast('/')

            value.substringAfterLast('/', "")
                .toIntOrNull()
                ?.let {
                    maskSpinner.value = it
                }
        }

    fun addValueChangeListener(listener: (String) -> Unit) {
        listenerList.add(ValueChangeListener::class.java, object : ValueChangeListener {
            override fun valueChanged(newValue: String) {
                listener(newValue)
            }
        })
    }

    private fun notifyListeners() {
        // The combined string is read once and passed to every listener.
        val value = value
        for (listeners in listenerList.getListeners(ValueChangeListener::class.java)) {
            listeners.valueChanged(value)
        }
    }

    interface ValueChangeListener : EventListener {
        fun valueChanged(newValue: String)
    }
}

fun Row.cidrTextField(maskRange: IntRange) = cell(CIDRTextField(maskRange))

fun Cell<CIDRTextField>.bindText(property: ObservableMutableProperty<String>) = applyToComponent {
    value = property.get()

    // Guards against the property and the field updating each other in a loop
    val mutex = AtomicBoolean()
    property.afterChange {
        // The update runs only if the flag was clear, and the flag is always cleared afterwards,
        // even when the update throws.
        if (mutex.compareAndSet(false, true)) {
            try {
                value = property.get()
            } finally {
                mutex.set(false)
            }
        }
    }
    addValueChangeListener {
        if (mutex.compareAndSet(false, true)) {
            try {
                property.set(it)
            } finally {
                mutex.set(false)
            }
        }
    }
}

fun Cell<CIDRTextField>.bindMinMask(property: ObservableProperty<Int>) = applyToComponent {
    minMask = property.get()

    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                minMask = property.get()
            } finally {
                mutex.set(false)
            }
        }
    }
}

fun Cell<CIDRTextField>.bindMaxMask(property: ObservableProperty<Int>) = applyToComponent {
    maxMask = property.get()

    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                maxMask = property.get()
            } finally {
                mutex.set(false)
            }
        }
    }
}
