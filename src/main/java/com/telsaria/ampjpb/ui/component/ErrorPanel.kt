/*
 * Panel that shows an error message with an optional learn-more link and an optional fix link,
 * inside a rounded border with 12 pixels of space above it. The message and the learn-more link
 * share the first row, and the fix link sits on the next. Whenever visibility is set, each child
 * is shown only if it has content, and hideMode 3 makes hidden children take no space.
 */
package com.telsaria.ampjpb.ui.component

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.BrowserUtil
import com.intellij.ui.JBColor
import com.intellij.ui.RoundedLineBorder
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.SwingConstants
import javax.swing.border.CompoundBorder
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC

class ErrorPanel(errorDescription: String? = null,
                 actionText: String? = null,
                 fixAction: ((ActionEvent) -> Unit)? = null,
                 private val learnMoreLinkDescription: String? = null,
                 private val icon: Icon? = null)
    : StudioMigPanel(LC().hideMode(3).insets("4px")) {

    /**
     * The constructor text appears only when both a description and an icon are given. Otherwise
     * the label starts empty and setErrorText supplies the text.
     */
    val errorLabel: JBLabel = if (errorDescription != null && icon != null) {
        JBLabel(errorDescription, icon, SwingConstants.LEFT)
    } else
        JBLabel()

    private val learnMoreLinkLabel: ActionLink? =
            if (learnMoreLinkDescription != null && (learnMoreLinkDescription.startsWith("https://") ||
                    learnMoreLinkDescription.startsWith("http://"))) {
                ActionLink(EntityResourceBundle.message("EntityPropertiesPanel.learnMore"),
                        { BrowserUtil.browse(learnMoreLinkDescription) })
            } else {
                null
            }

    /**
     * Without a fix action the link has no listener, so it stays hidden until setFixAction adds
     * one and setFixText gives it text.
     */
    private val fixActionLink: ActionLink = if (fixAction != null) {
        if (actionText.isNullOrEmpty())
            ActionLink("", fixAction)
        else
            ActionLink(actionText, fixAction)
    } else {
        ActionLink()
    }

    init {
        if (learnMoreLinkLabel != null) {
            add(errorLabel, CC().growX().pushX())
            add(learnMoreLinkLabel, CC().wrap())
        } else {
            add(errorLabel, CC().growX().pushX().wrap())
        }

        add(fixActionLink)

        errorLabel.foreground = UIUtil.getErrorForeground()

        border = CompoundBorder(JBUI.Borders.emptyTop(12), RoundedLineBorder(JBColor.border(), 10, 1))
    }

    fun setErrorText(text: String) {
        errorLabel.text = text

        // Updating icon
        if (icon != null) {
            errorLabel.icon = icon
        }
    }

    fun setFixText(text: String) {
        fixActionLink.text = text
    }

    fun setFixAction(action: (ActionEvent) -> Unit) {
        // Each call adds another listener. Listeners from earlier calls stay attached, and all of
        // them run on a click.
        fixActionLink.addActionListener { action(it) }
    }

    override fun setVisible(aFlag: Boolean) {
        super.setVisible(aFlag)

        errorLabel.isVisible = errorLabel.text.isNotEmpty()
        fixActionLink.isVisible = fixActionLink.text.isNotEmpty() && fixActionLink.actionListeners.isNotEmpty()

        if (learnMoreLinkLabel != null)
            learnMoreLinkLabel.isVisible = learnMoreLinkLabel.text.isNotEmpty() && learnMoreLinkLabel.actionListeners.isNotEmpty()
    }
}
