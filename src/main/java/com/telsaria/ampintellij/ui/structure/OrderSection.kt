package com.telsaria.ampintellij.ui.structure

/**
 * Section that defines its order
 */
interface OrderSection {
    /**
     * Position of the section among its siblings.
     */
    val order: Int
}
