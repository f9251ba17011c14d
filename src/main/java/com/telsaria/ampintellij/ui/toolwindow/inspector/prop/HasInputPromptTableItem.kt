/*
 * Marks inspector table items that may carry an input prompt, or null.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop

interface HasInputPromptTableItem {
    val inputPrompt: String?
}
