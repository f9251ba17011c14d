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

class CIDRTextField(
    maskRange: IntRange
) : JPanel(
    BorderLayout(if (SystemInfo.isMac || StartupUiUtil.isDarkTheme()) 0 else 2, 0)
) {
    private val ipAddressField = JBTextField()

    private val maskPanel = JPanel(BorderLayout())
    private val separatorLabel = JBLabel("/")
    /**
     * The mask starts at the range's lower bound, and its step is the range step.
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

    /**
     * Combined as "address/mask"; the mask part is always present in the getter.
     */
    var value: String
        get() = "${ipAddressField.text}/${maskSpinner.value}"
        set(value) {
            // Splits on the last slash; with no slash the whole string becomes the address. A
            // non-numeric or missing mask leaves the spinner unchanged.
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

    /**
     * Reads the combined value once so every listener gets the same string; fires on every edit of
     * either part.
     */
    private fun notifyListeners() {
        val value = value
        for (listeners in listenerList.getListeners(ValueChangeListener::class.java)) {
            listeners.valueChanged(value)
        }
    }

    interface ValueChangeListener : EventListener {
        fun valueChanged(newValue: String)
    }
}
