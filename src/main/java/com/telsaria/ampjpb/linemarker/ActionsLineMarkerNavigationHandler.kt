/*
 * Handles a click on the gutter icon by showing the marker's action group as a popup next to the
 * editor gutter. The popup takes its data context from the clicked Swing component, so actions run
 * in that component's context. A footer text built from the current shortcuts of two IDE actions
 * is added before the popup is shown.
 */
package com.telsaria.ampjpb.linemarker

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import java.awt.Component
import java.awt.event.MouseEvent
import javax.swing.SwingConstants

internal class ActionsLineMarkerNavigationHandler(private val actionGroup: DefaultActionGroup): GutterIconNavigationHandler<PsiElement> {
    override fun navigate(e: MouseEvent?, elt: PsiElement?) {
        // Without a mouse event whose source is an AWT Component there is no data context, so
        // nothing is shown.
        val component = e?.source as? Component ?: return
        val dataContext = DataManager.getInstance().getDataContext(component)

        // Speed search is enabled, disabled actions are hidden and at most 20 rows are visible at
        // once; the action place string is passed to the actions when they run.
        val popup = JBPopupFactory.getInstance().createActionGroupPopup(
                /* title = */ null,
                /* actionGroup = */ actionGroup,
                /* dataContext = */ dataContext,
                /* aid = */ JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                /* showDisabledActions = */ false,
                /* disposeCallback = */ null,
                /* maxRowCount = */ 20,
                /* preselectActionCondition = */ null,
                /* actionPlace = */  "ICON_NAVIGATION_SECONDARY_BUTTON"
        )

        // Looked up on every click, so the footer follows the current keymap.
        val intentionsShortcut = KeymapUtil.getFirstKeyboardShortcutText("ShowIntentionActions")
        val generateShortcut = KeymapUtil.getFirstKeyboardShortcutText("Generate")

        popup.setAdText(EntityResourceBundle.message("gutter.icon.ad.text", intentionsShortcut, generateShortcut), SwingConstants.LEFT)

        // The position is computed from the same data context that the popup actions receive.
        val location = ActionUtils.getPopupPositionForEditorGutter(dataContext)
        popup.show(location)
    }


}
