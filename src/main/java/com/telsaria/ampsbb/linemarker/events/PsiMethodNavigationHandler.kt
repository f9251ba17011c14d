/*
 * Handles clicks on a gutter icon that points at a fixed list of methods held as smart pointers.
 * With a single target, the method is resolved and handed straight to the supplied consumer. With
 * several targets, a titled chooser popup opens; its rows are built from the pointers, and the
 * chosen row goes to the same consumer. An empty list shows a short warning balloon instead.
 * Popups are placed near the gutter using the data context of the clicked component.
 */
package com.telsaria.ampsbb.linemarker.events

import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.toTargetPresentation
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.ide.DataManager
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.ui.components.JBLabel
import com.intellij.ui.list.TargetPopup
import java.awt.Component
import java.awt.event.MouseEvent

class PsiMethodNavigationHandler(
    private val popupTitle: String,
    private val pointersToMethods: List<SmartPsiElementPointer<PsiMethod>>,
    private val noMethodsFoundMessage: String,
    private val navigationConsumer: (PsiMethod) -> Unit
) : GutterIconNavigationHandler<PsiElement> {

    override fun navigate(e: MouseEvent?, elt: PsiElement?) {
        // Without a mouse event there is no component to place a popup near, so the click is
        // ignored. The clicked element elt is never used.
        e ?: return

        if (pointersToMethods.size == 1) {
            // If the only pointer no longer resolves, because its method has gone, the click does
            // nothing.
            pointersToMethods.firstOrNull()?.element?.let { navigationConsumer(it) }
        } else {
            // Clicks whose source is not an AWT component are dropped without any message.
            val ctx = if (e.source is Component) DataManager.getInstance().getDataContext(e.source as Component)
            else return

            val point = ActionUtils.getPopupPositionForEditorGutter(ctx)

            if (pointersToMethods.isEmpty()) {
                val label = JBLabel(noMethodsFoundMessage)
                // The warning fades after 3000 ms and also closes on an outside click, a key press
                // or an action.
                JBPopupFactory.getInstance().createBalloonBuilder(label)
                    .setFadeoutTime(3000)
                    .setFillColor(HintUtil.getWarningColor())
                    .setBorderColor(HintUtil.getWarningColor())
                    .setHideOnFrameResize(false)
                    .setCloseButtonEnabled(false)
                    .setHideOnClickOutside(true)
                    .setHideOnAction(true)
                    .setHideOnKeyOutside(true)
                    .createBalloon()
                    .show(point, Balloon.Position.above)

                return
            }

            TargetPopup.createTargetPopup(
                popupTitle,
                this.pointersToMethods,
                this::presentationFor,
                this::navigateTo
            ).show(point)
        }
    }


    private fun presentationFor(
        methodPsiElementPointer: SmartPsiElementPointer<PsiMethod>
    ): TargetPresentation {
        return methodPsiElementPointer.toTargetPresentation()
    }

    /**
     * The pointer is resolved only when a row is chosen, so a method that has vanished since the
     * popup opened is skipped.
     */
    private fun navigateTo(methodPsiElementPointer: SmartPsiElementPointer<PsiMethod>) {
        methodPsiElementPointer.element?.let { navigationConsumer(it) }
    }
}
