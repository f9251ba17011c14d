/*
 * Spinner step sizes, each paired with the factor that maps values onto the integer slider.
 */
package com.telsaria.ampintellij.ui

enum class SpinnerStepType(val factor: Int, val sizeValue: Double) {

    INTEGER(1, 1.0),
    DECIMAL(10, 0.1),
    HUNDREDTH(100, 0.01);
}
