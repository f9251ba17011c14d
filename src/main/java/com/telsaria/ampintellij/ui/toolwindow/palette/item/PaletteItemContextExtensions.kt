/*
 * Shows a warning message for a palette action, as an editor hint when inserting at the caret of
 * an available editor, otherwise as a balloon below the mouse pointer.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette.item

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.LightweightHint
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBLabel

import java.awt.MouseInfo

fun PaletteItemContext.showWarningHint(text: String) {
    val hint: LightweightHint

    // Both conditions must hold for the editor hint; if either fails, control falls through to the
    // balloon.
    if (insertToCaretPosition && editor != null) {
        hint = LightweightHint(HintUtil.createWarningLabel(text))
        HintManager.getInstance().showInformationHint(editor!!, hint.getComponent())
        return
    }

    val mousePoint = RelativePoint.fromScreen(MouseInfo.getPointerInfo().location)

    // The balloon fades out after 3000 ms and also hides on an outside click, an outside key press
    // or an action.
    JBPopupFactory.getInstance()
            .createBalloonBuilder(JBLabel(text))
            .setFillColor(HintUtil.getWarningColor())
            .setBorderColor(HintUtil.getWarningColor())
            .setAnimationCycle(200)
            .setFadeoutTime(3000)
            .setHideOnClickOutside(true)
            .setHideOnAction(true)
            .setHideOnKeyOutside(true)
            .createBalloon()
            .show(mousePoint, Balloon.Position.below)
}
