/*
 * A checked tree node that ignores every change to its check state while it is disabled.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.ui.CheckedTreeNode

class AttributeCheckedTreeNode(userObject: Any) : CheckedTreeNode(userObject) {
    override fun setChecked(checked: Boolean) {
        if (!isEnabled) return
        super.setChecked(checked)
    }
}
