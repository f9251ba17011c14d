// Stand-in for the IntelliJ Platform's ProjectUtil (ide.impl, a Kotlin object): brings the project's window to the front.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager

object ProjectUtil {
    @JvmStatic
    fun focusProjectWindow(project: Project?, stealFocusIfAllowed: Boolean = false) {
        val window = WindowManager.getInstance().suggestParentWindow(project) ?: return
        window.toFront()
        if (stealFocusIfAllowed) window.requestFocus()
    }
}
