/*
 * Two editor styles for an item: combo box or autocompletion.
 */
package com.telsaria.ampsbb.inspector.items

enum class EditorType {
    COMBO_BOX,
    AUTOCOMPLETION
}
