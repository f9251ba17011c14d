/*
 * Keeps a slider and a number spinner in sync for one setting, storing decimal values on the
 * integer slider multiplied by the step type's factor. updateValue sets the bounds, the step type
 * and the callback. It returns false for values that don't parse or fall outside the range. Moving
 * the slider updates the spinner and reports the value once dragging ends, while editing the
 * spinner moves the slider and reports at once. While the bounds change, isBoundaryEditing stops
 * both listeners from acting.
 */
package com.telsaria.ampintellij.ui

import com.intellij.ui.components.JBSlider
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.math.BigDecimal
import javax.swing.JFormattedTextField
import javax.swing.JPanel
import javax.swing.JSlider
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import javax.swing.text.DefaultFormatter

class SliderWithSpinner @JvmOverloads constructor(onlyRender: Boolean = false) : JPanel(GridBagLayout()) {

    private val mySlider: JSlider = JBSlider()
    private val mySpinner: JSpinner = JSpinner(SpinnerNumberModel())
    private var valueSetter: ((String) -> Unit)? = null
    // Set while the slider bounds are changed so the listeners ignore the resulting events
    private var isBoundaryEditing = false
    /**
     * Stays INTEGER until updateValue runs, so slider values are used unscaled.
     */
    private var myStepType: SpinnerStepType = SpinnerStepType.INTEGER

    init {
        mySlider.paintTicks = false
        mySlider.paintLabels = false
        mySlider.minimumSize = Dimension(80.scaled, 16.scaled)

        commitOnEdit(mySpinner, true)
        mySpinner.preferredSize = Dimension(70.scaled, 16.scaled)
        mySpinner.minimumSize = Dimension(70.scaled, 16.scaled)

        // With onlyRender no listeners are attached, so the two widgets never sync each other or
        // report values.
        if (!onlyRender) {
            mySlider.addChangeListener {
                if (isBoundaryEditing) return@addChangeListener

                val sliderValue = if (myStepType != SpinnerStepType.INTEGER) {
                    // For example, DECIMAL (factor 10) turns slider value 25 into 2.5 for the
                    // spinner.
                    val bigDecimalValue = BigDecimal.valueOf(mySlider.value.toLong()); bigDecimalValue.divide(BigDecimal(myStepType.factor)).toDouble()
                } else mySlider.value

                // During a drag, the spinner listener sees valueIsAdjusting and does nothing with
                // this update.
                mySpinner.value = sliderValue

                if (!mySlider.valueIsAdjusting) {
                    valueSetter?.invoke(sliderValue.toString())
                }
            }

            mySpinner.addChangeListener {
                if (isBoundaryEditing) return@addChangeListener

                if (!mySlider.valueIsAdjusting) {
                    // The spinner's double is scaled back up. For example, 0.35 with HUNDREDTH
                    // gives 35, and values that are neither Double nor Int are ignored.
                    val spinnerValue = when (val value = mySpinner.value) {
                        is Double -> BigDecimal(value.toString()).multiply(BigDecimal(myStepType.factor)).toInt()
                        is Int -> value
                        else -> return@addChangeListener
                    }
                    mySlider.value = spinnerValue
                    valueSetter?.invoke(mySpinner.value.toString())
                }
            }
        }

        val sliderConstraints = GridBagConstraints().apply {
            fill = GridBagConstraints.BOTH
            anchor = GridBagConstraints.LINE_START
            weightx = 1.0
            weighty = 1.0
        }
        add(mySlider, sliderConstraints)

        val spinnerConstraints = GridBagConstraints().apply {
            fill = GridBagConstraints.VERTICAL
            sliderConstraints.weighty = 1.0
            anchor = GridBagConstraints.LINE_END
        }
        add(mySpinner, spinnerConstraints)
    }

    /**
     * Returns the scaled integer as text, so 2.5 with DECIMAL gives "25". Returns null when the
     * spinner holds neither a Double nor an Int.
     */
    fun getValue(): String? {
        return when (val value = mySpinner.value) {
            is Double -> BigDecimal(value.toString()).multiply(BigDecimal(myStepType.factor)).toInt()
            is Int -> value
            else -> null
        }?.toString()
    }

    /**
     * The callback and step type are replaced before the check. A rejected value leaves the
     * widgets untouched. For example, "2.5" with range 0..5 and DECIMAL gives 25 within 0..50 and
     * is accepted, while "7" is rejected.
     */
    fun updateValue(rawValue: String?, itemMin: Int, itemMax: Int, stepType: SpinnerStepType, newValueSetter: ((String) -> Unit)? = null): Boolean {
        valueSetter = newValueSetter
        myStepType = stepType

        val currentValue = formatValue(rawValue, stepType)
        val isCustomValue = currentValue == null || if (myStepType != SpinnerStepType.INTEGER) {
            currentValue < itemMin * stepType.factor || currentValue > itemMax * stepType.factor
        } else {
            currentValue < itemMin || currentValue > itemMax
        }

        return if (currentValue != null && !isCustomValue) {
            // Changing the bounds can clamp the slider and fire change events, which the flag
            // keeps out of the spinner and the callback.
            isBoundaryEditing = true
            mySlider.minimum = if (myStepType != SpinnerStepType.INTEGER) {
                itemMin * stepType.factor
            } else itemMin
            mySlider.maximum = if (myStepType != SpinnerStepType.INTEGER) {
                itemMax * stepType.factor
            } else itemMax
            isBoundaryEditing = false

            // If this changes the slider, its listener writes the value into the current spinner
            // model and passes it to the new callback.
            mySlider.value = currentValue
            // The decimal model keeps unscaled doubles between itemMin and itemMax with a step of
            // sizeValue, such as 0.1.
            mySpinner.model = if (myStepType != SpinnerStepType.INTEGER) {
                SpinnerNumberModel(rawValue?.toBigDecimalOrNull()?.toDouble(), itemMin.toDouble(), itemMax.toDouble(), stepType.sizeValue)
            } else {
                SpinnerNumberModel(currentValue, itemMin, itemMax, stepType.sizeValue.toInt())
            }
            // Swing's setModel swaps in a new editor, so commit-on-edit has to be applied again.
            commitOnEdit(mySpinner, true)

            mySlider.foreground = this.foreground
            mySlider.background = this.background
            mySpinner.foreground = this.foreground
            mySpinner.background = this.background
            true
        } else false
    }

    /**
     * Non-integer input is scaled and then truncated, so "2.57" with DECIMAL gives 25.
     */
    private fun formatValue(value: String?, stepType: SpinnerStepType): Int? {
        return if (myStepType != SpinnerStepType.INTEGER) {
            value?.toBigDecimalOrNull()?.multiply(BigDecimal(stepType.factor))?.toInt()
        } else value?.toIntOrNull()
    }

    /**
     * Makes the spinner commit each valid keystroke, so its listener fires while typing. Does
     * nothing if the editor isn't a formatted field with a DefaultFormatter.
     */
    private fun commitOnEdit(spinner: JSpinner, value: Boolean) {
        ((spinner.editor.components[0] as? JFormattedTextField)
            ?.formatter as? DefaultFormatter)
            ?.commitsOnValidEdit = value
    }
}
