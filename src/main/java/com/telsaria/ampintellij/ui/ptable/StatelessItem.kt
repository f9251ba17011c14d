package com.telsaria.ampintellij.ui.ptable

/**
 * Indicates that the item is necessary for definition and therefore is not appropriate for storage
 */
interface StatelessItem {
}
