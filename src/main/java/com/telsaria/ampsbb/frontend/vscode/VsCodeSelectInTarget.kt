/*
 * Adds a VS Code entry to the Select In popup, enabled for what canSuggestToOpenInVsCode accepts,
 * and opens the chosen file there.
 */
package com.telsaria.ampsbb.frontend.vscode

import com.intellij.ide.SelectInContext
import com.intellij.ide.SelectInTarget

class VsCodeSelectInTarget : SelectInTarget {
    override fun canSelect(context: SelectInContext?): Boolean {
        val vf = context?.virtualFile ?: return false
        return vf.canSuggestToOpenInVsCode(context.project)
    }

    override fun selectIn(context: SelectInContext?, requestFocus: Boolean) {
        val vf = context?.virtualFile ?: return
        vf.openInVsCode(context.project)
    }

    override fun toString(): String {
        return "VS Code"
    }
}
