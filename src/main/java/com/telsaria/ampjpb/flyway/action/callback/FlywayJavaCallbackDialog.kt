/*
 * Dialog for creating a Flyway Java callback class: it collects a package, a class name, a
 * callback name, the Flyway events and an in-transaction flag. It then builds a JavaCallbackModel
 * and passes it to FlywayCreator. The `init()` call builds the UI, and `setupTopPanel` assigns the
 * lateinit fields that `createResult` and `doValidateAll` later read. Validation adds two
 * required-field checks, for the events and the name, on top of the base class checks.
 */
package com.telsaria.ampjpb.flyway.action.callback

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.flyway.FlywayCallbackEvent
import com.telsaria.ampjpb.flyway.FlywayCreator
import com.telsaria.ampjpb.flyway.JavaCallbackModel
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import javax.swing.JComponent
import net.miginfocom.layout.CC

class FlywayJavaCallbackDialog(
    project: Project,
    directory: PsiDirectory
) : ClassAndPackageCreationDialog<PsiFile>(project, directory, FlywayResourceBundle.message("flyway.java.callback")) {

    companion object {
        /**
         * Returned from getPackageRecentKey, so this dialog keeps its own recent-package entry
         * apart from other creation dialogs.
         */
        const val RECENT_KEY = "FlywayJavaCallbackDialog.RecentKey"
    }

    /**
     * All three lateinit fields are assigned only in setupTopPanel, so reading them before that
     * runs throws UninitializedPropertyAccessException.
     */
    lateinit var eventField: CallbackEventField
    lateinit var nameField: JBTextField
    lateinit var canHandleInTransactionField: JBCheckBox

    init {
        // Called from the subclass initializer so the overridden setup methods run only after this
        // class's own construction.
        init()
    }

    override fun setupComponents() {
        super.setupComponents()
        addLanguageSelectIfNeeded()
    }

    override fun setupTopPanel() {
        classNameField.text = "FlywayCallback"
        eventField = CallbackEventField(project, FlywayCallbackEvent.javaValues(), true)
        nameField = JBTextField()
        canHandleInTransactionField = JBCheckBox()
        // The in-transaction flag starts checked, so the model gets true unless the user clears
        // it.
        canHandleInTransactionField.isSelected = true
        // Suggest the callback name from the class name unless the user has typed a different one
        nameField.addFocusListener(object : FocusAdapter() {
            // Example: with class name "AuditCallback" and an empty name field, "" is a prefix, so
            // the name becomes "Audit". Typing "Aud" also counts as a prefix and gets replaced. A
            // name like "Other" is left alone. If the class name has no "Callback",
            // substringBeforeLast keeps the whole class name.
            override fun focusGained(e: FocusEvent?) {
                val className = classNameField.text?.trim()
                val nameValue = nameField.text?.trim()
                if (className != null) {
                    if (nameValue != null && !className.startsWith(nameValue)) {
                        return
                    }
                    nameField.text = className.substringBeforeLast("Callback")
                }
            }
        })
        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.className"), classNameField)
        addComponent(FlywayResourceBundle.title("callback.name"), nameField)
        val eventWrapPanel = BorderLayoutPanel().apply {
            addToCenter(eventField)
            val helpLabel =
                JBLabel(
                    FlywayResourceBundle.message("events.field.tooltip"),
                    UIUtil.ComponentStyle.SMALL,
                    UIUtil.FontColor.BRIGHTER
                )
            helpLabel.border = JBUI.Borders.emptyLeft(10)
            addToBottom(helpLabel)
            border = JBUI.Borders.empty()
        }
        // This row gets a fresh, unconfigured MigLayout CC as its constraints, unlike the other
        // rows, because it holds a panel with a help label under the event field.
        addComponent(FlywayResourceBundle.title("callback.event"), eventWrapPanel, componentConstraints = CC())
        addComponent(FlywayResourceBundle.title("can.handle.in.transaction"), canHandleInTransactionField)
    }

    override fun hasExtraPaddingComponents(): Boolean {
        return true
    }

    override fun getPackageRecentKey(): String = RECENT_KEY

    override fun getClassNameErrorMessage(): String {
        return FlywayResourceBundle.message("Validation.javaCallbackExists")
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return classNameField
    }

    /**
     * Only the callback name is trimmed. Package and class name are passed as typed. All selected
     * events go into the model, and the file is written with whatever generationLanguage the
     * language selector holds.
     */
    override fun createResult(): PsiFile? {
        val model = JavaCallbackModel(
            targetPackageField.text,
            classNameField.text,
            nameField.text.trim(),
            canHandleInTransactionField.isSelected,
            eventField.selectedCallbacks
        )
        return FlywayCreator.getInstance(
            project
        ).createJavaCallbackFile(model, selectedDirectory, generationLanguage)
    }

    /**
     * Base-class errors come first, and each missing required field adds one more entry, so the
     * user sees every problem at once.
     */
    override fun doValidateAll(): MutableList<ValidationInfo> {
        val info = super.doValidateAll().toMutableList()
        // The event check uses singleCallback, while createResult reads selectedCallbacks. The
        // error is attached to the inner child component so the highlight lands on the actual
        // input.
        if (eventField.singleCallback == null) {
            info.add(
                ValidationInfo(
                    MainResourceBundle.message(
                        "field.required",
                        FlywayResourceBundle.message("callback.event")
                    ), eventField.childComponent
                )
            )
        }
        if (nameField.text.isNullOrBlank()) {
            info.add(
                ValidationInfo(
                    MainResourceBundle.message(
                        "field.required",
                        FlywayResourceBundle.message("callback.name")
                    ), nameField
                )
            )
        }
        return info
    }

    override fun getHelpId(): String {
        return JpaHelpConstants.PluginDoc.flywayCallbacks
    }
}
