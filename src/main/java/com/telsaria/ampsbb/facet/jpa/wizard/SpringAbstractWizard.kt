/*
 * Provides a wizard base that builds its own bottom button bar unless the platform asks for the
 * standard dialog south panel. createSouthPanel places Help, an optional gear button, Cancel,
 * Previous and Next. On Mac it uses a box layout and also registers Touch Bar buttons, and
 * elsewhere it uses a GroupLayout row. The bar reads mySteps, so subclasses must add their steps
 * before the dialog is initialized. Overriding configurableName enables the gear button, whose
 * ConfigureAction opens that settings page for the project.
 */
package com.telsaria.ampsbb.facet.jpa.wizard

import com.telsaria.ampintellij.ui.dialog.CircleBorder
import com.telsaria.ampintellij.ui.dialog.ConfigureButtonUI
import com.intellij.icons.AllIcons
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.mac.touchbar.Touchbar
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StartupUiUtil
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.GroupLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.plaf.ButtonUI

abstract class SpringAbstractWizard<T : Step>(title: String, val project: Project) : AbstractWizard<T>(title, project) {
    /**
     * Null or empty means no gear button is created.
     */
    protected open val configurableName: String?
        get() = null

    /**
     * The action name shown as the gear button's tooltip.
     */
    protected open val configureTooltip: String
        get() = "Open Settings"

    override fun createSouthPanel(): JComponent {
        if (useDialogWrapperSouthPanel()) {
            return super.createSouthPanel()!!
        } else {
            val panel = JPanel(BorderLayout())
            // The new wizard style gets 15-pixel side insets with 4 above and below. The older
            // style gets 8 above and nothing at the sides or bottom.
            val inset = if (isNewWizard()) 15 else 0
            panel.border = if (isNewWizard()) BorderFactory.createEmptyBorder(
                4,
                inset,
                4,
                inset
            ) else BorderFactory.createEmptyBorder(8, inset, 0, inset)
            val buttonPanel: JPanel = JPanel()
            val myHelpButton = helpButton
            val myCancelButton = cancelButton
            val myPreviousButton = previousButton
            val myNextButton = nextButton
            val myConfigureButton = createConfigureBtn()

            var buttons: java.util.ArrayList<Component>

            // On Mac, Help, Configure and Cancel sit at the West edge, and Previous and Next are
            // on the right.
            if (SystemInfo.isMac) {
                panel.add(buttonPanel, "East")
                buttonPanel.layout = BoxLayout(buttonPanel, 0)

                if (!StartupUiUtil.isUnderDarcula()) {
                    myHelpButton.putClientProperty("JButton.buttonType", "help")
                }

                val touchbarButtons = ArrayList<JButton>()
                val leftPanel = JPanel()

                // Help and Configure are added only when context help is available, so with no
                // help the gear button is hidden too.
                if (ApplicationInfo.contextHelpAvailable()) {
                    leftPanel.add(myHelpButton)
                    if (myConfigureButton != null) {
                        leftPanel.add(myConfigureButton)
                    }

                    touchbarButtons.add(myHelpButton)
                    if (myConfigureButton != null) {
                        touchbarButtons.add(myConfigureButton)
                    }
                }
                leftPanel.add(myCancelButton)
                touchbarButtons.add(myCancelButton)
                panel.add(leftPanel, "West")

                // Previous and Next become the principal Touch Bar buttons, and Next is passed as
                // the default one.
                val principalTouchbarButtons = ArrayList<JButton>()
                // With a single step there is nowhere to go back to, so Previous is left out
                // entirely.
                if (mySteps.size > 1) {
                    buttonPanel.add(Box.createHorizontalStrut(5))
                    buttonPanel.add(myPreviousButton)

                    principalTouchbarButtons.add(myPreviousButton)
                }

                buttonPanel.add(Box.createHorizontalStrut(5))
                buttonPanel.add(myNextButton)
                principalTouchbarButtons.add(myNextButton)

                if (SystemInfo.isMac) {
                    Touchbar.setButtonActions(panel, touchbarButtons, principalTouchbarButtons, myNextButton)
                }
            } else {
                panel.add(buttonPanel, "Center")
                val layout: GroupLayout = GroupLayout(buttonPanel)
                buttonPanel.layout = layout
                layout.setAutoCreateGaps(true)
                val hGroup = layout.createSequentialGroup()
                val vGroup = layout.createParallelGroup()
                buttons = ArrayList()
                val helpAvailable = ApplicationInfo.contextHelpAvailable()

                // The leading glue pushes the buttons to the right. It is added with a null
                // collection so it stays out of the size-linked set.
                add(hGroup, vGroup, null, Box.createHorizontalGlue())
                if (mySteps.size > 1) {
                    add(hGroup, vGroup, buttons, myPreviousButton)
                }
                add(hGroup, vGroup, buttons, myNextButton, myCancelButton)
                if (helpAvailable) {
                    // In the new style, Help and Configure move to a separate left-aligned panel.
                    // Otherwise they follow Cancel in the same size-linked row.
                    if (isNewWizard()) {
                        val leftPanel: JPanel = JPanel(FlowLayout(0, 0, 0))

                        if (ApplicationInfo.contextHelpAvailable()) {
                            leftPanel.add(myHelpButton)
                            if (myConfigureButton != null) {
                                leftPanel.add(myConfigureButton)
                            }
                            panel.add(leftPanel, "West")
                        }

                    } else {
                        add(hGroup, vGroup, buttons, myHelpButton)

                        if (myConfigureButton != null) {
                            add(hGroup, vGroup, buttons, myConfigureButton)
                        }
                    }
                }

                layout.setHorizontalGroup(hGroup)
                layout.setVerticalGroup(vGroup)
                // Gives Previous, Next, Cancel and any Help or Configure in the row one shared
                // size.
                layout.linkSize(*buttons.toTypedArray())
            }

            // Starts disabled because the wizard opens on its first step.
            myPreviousButton.isEnabled = false
            myPreviousButton.addActionListener { doPreviousAction() }
            myNextButton.addActionListener { proceedToNextStep() }
            myCancelButton.addActionListener { doCancelAction() }
            // In the new style no help listener is attached here.
            if (!isNewWizard()) {
                myHelpButton.addActionListener { helpAction() }
            }

            return panel
        }
    }

    private fun createConfigureBtn(): JButton? {
        // This is true only for a non-null, non-empty name. For null, ?: yields true and the
        // result is false. For "" the check yields true and the result is false. For "Jpa" it
        // yields false and the result is true.
        return if (!(configurableName?.isNullOrEmpty() ?: true)) {
            val button = super.createJButtonForAction(ConfigureAction())
            if (!UIUtil.isUnderWin10LookAndFeel()) {
                button.setUI(ConfigureButtonUI.createUI() as ButtonUI)
            }

            // The action's name moves into the tooltip, so the button shows only the gear icon
            // inside a circular border.
            val text = button.text
            button.toolTipText = text
            button.text = null
            button.setIcon(AllIcons.General.GearPlain)
            button.setOpaque(false)
            button.setContentAreaFilled(false)
            button.setBorderPainted(true)
            button.setBorder(CircleBorder())

            // Setting minimum, maximum and preferred to the same scaled 28 by 30 size keeps either
            // layout from stretching the round button.
            val dimension = Dimension(JBUI.scale(28), JBUI.scale(30))
            button.setMinimumSize(dimension)
            button.setMaximumSize(dimension)
            button.setPreferredSize(dimension)
            button
        } else {
            null
        }
    }

    private inner class ConfigureAction() :
        AbstractAction(configureTooltip, null) {
        override fun actionPerformed(e: ActionEvent) {
            // Copied to a local because an open property with a getter cannot be smart-cast after
            // the null check.
            val configurableName = configurableName
            if (configurableName != null) {
                ShowSettingsUtil.getInstance().showSettingsDialog(project, configurableName)
            }
        }
    }

    /**
     * Adds each component to the horizontal sequence and to the vertical parallel group, which
     * keeps them in one aligned row. It also collects them for size linking when a collection is
     * given.
     */
    private fun add(
        hGroup: GroupLayout.Group,
        vGroup: GroupLayout.Group,
        collection: MutableCollection<in Component>?,
        vararg components: Component
    ) {
        for (component in components) {
            hGroup.addComponent(component)
            vGroup.addComponent(component)
            collection?.add(component)
        }
    }
}
