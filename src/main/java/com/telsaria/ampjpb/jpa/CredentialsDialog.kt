/*
 * Modal dialog that asks for the password of a named data source. The password field is created
 * once as a property, placed in the center panel next to a checkbox that toggles its visibility,
 * given the initial focus, and read back through getPassword.
 */
package com.telsaria.ampjpb.jpa

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.msg.PmResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPasswordField
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.JComponent

class CredentialsDialog(
    project: Project,
    dataSource: LocalDataSource,
) : HDialogWrapper(project) {

    /**
     * Declared above the init block, so Kotlin has already constructed it by the time init() runs.
     */
    private val passwField = JBPasswordField()

    init {
        title = PmResourceBundle.message("connecting.to.dataSource", dataSource.name)
        isResizable = false
        // Called only after the title and resizability are set, as the last step of construction.
        init()
    }

    override fun createCenterPanel(): JComponent {
        return BorderLayoutPanel().apply {
            addToTop(JBLabel("Please provide database credentials").apply {
                icon = AllIcons.General.WarningDialog
            })

            addToCenter(BorderLayoutPanel().apply {
                addToCenter(BorderLayoutPanel(10, 4).apply {
                    addToLeft(JBLabel(PmResourceBundle.message("ProjectPropertiesPage.dbPassword")))
                    addToCenter(passwField)
                })

                val showPasswordField = JBCheckBox(ToolWindowResourceBundle.message("ProjectPropertiesPage.dbPassword.showCheckBox"))
                addToBottom(showPasswordField)

                // The original echo character is read before any toggling and is handed to the
                // listener together with the field and the checkbox.
                val passwFieldEchoChar = passwField.echoChar

                JpbUiUtil.addShowPasswordActionListener(passwField, showPasswordField, passwFieldEchoChar)
            })
            minimumSize = Dimension(300, 0)
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return passwField
    }

    /**
     * Joins the field's characters into one String; an empty field gives an empty string.
     */
    fun getPassword() = passwField.password.joinToString("")
}
