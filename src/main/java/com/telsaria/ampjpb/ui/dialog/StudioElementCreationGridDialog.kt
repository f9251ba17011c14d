package com.telsaria.ampjpb.ui.dialog

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.StudioMigLayout
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanel
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanelFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.scale.JBUIScale
import net.miginfocom.layout.AC
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import javax.swing.JComponent

/**
 * Extension of [StudioElementCreationDialog] that uses grid-based UI layout.
 */
abstract class StudioElementCreationGridDialog<Result>(project: Project,
                                                       directory: PsiDirectory,
                                                       title: String): StudioElementCreationDialog<Result>(project, directory, title) {

    companion object {
        const val SOURCE_ROOT =  "DESTINATION_FOLDER"
        const val PACKAGE_ROOT = "TARGET_PACKAGE"
    }

    /**
     * Keyed by the optional row id from addComponent; adding another row with the same id replaces
     * the entry, so only the latest row is reachable by that id.
     */
    protected val rows: MutableMap<String, Pair<JBLabel, JComponent>> = mutableMapOf()

    protected val rowConstraints = AC().align("center")
    /**
     * Column 1 holds the controls and takes all extra width, while column 0 keeps the labels at
     * their preferred size.
     */
    protected val columnConstraints = AC().index(1).grow().fill()

    /**
     * Base panel. Inheritors are expected to add individual UI fields to it.
     */
    protected val mainPanel = JBPanel<JBPanel<*>>(StudioMigLayout(layoutConstraints(), columnConstraints, rowConstraints))


    /**
     * Panel to select the language used for code generation.
     */
    protected val languageRadioButtonPanel: SourceLanguageRadioButtonPanel = SourceLanguageRadioButtonPanelFactory.getRadioButtonPanel(project)

    /**
     * Language used for code generation.
     * Defaults to Java if no language is selected.
     */
    val generationLanguage: SourceLanguage
        get() = languageRadioButtonPanel.selectedItem ?: SourceLanguage.JAVA

    /**
     * Sets MigLayout constraints based on [hasExtraPaddingComponents].
     */
    private fun layoutConstraints(): LC {
        // Less grid gap is used when components already get their own extra gap, which keeps the
        // total spacing similar.
        val xPadding = if (hasExtraPaddingComponents()) "2px" else "5px"
        return LC().insets("5px", "2px", "2px", "5px")
                    .gridGap(xPadding, "10px")
                    .hideMode(3)
                    .wrapAfter(2)

    }

    override fun createCenterPanel(): JComponent {
        // Subclasses fill mainPanel here, when the dialog builds its center panel, not in the
        // constructor.
        setupComponents()
        return mainPanel
    }

    abstract fun setupComponents()

    /**
     * Adds component to [mainPanel].
     *
     * @param caption caption text
     * @param component UI component
     * @param id row identifier to be used in conjunction with [setVisible], [setEnabled] and [isVisible]
     */
    @JvmOverloads
    fun addComponent(caption: String,
                     component: JComponent,
                     id: String? = null,
                     componentConstraints: CC? = null,
                     labelConstraints: CC? = null): Pair<JBLabel, JComponent> {

        val label = JBLabel(caption).also {
            // The label must be added first so it lands in column 0 and the control in column 1.
            if (labelConstraints != null) mainPanel.add(it, labelConstraints) else mainPanel.add(it)

            if (componentConstraints != null) {
                mainPanel.add(component, componentConstraints)
            } else {
                if (hasExtraPaddingComponents()) {
                    // Explicit componentConstraints take priority over the extra gap, which is
                    // applied only when no constraints are given.
                    mainPanel.add(component, getExtraGapConstraints())
                } else {
                    mainPanel.add(component)
                }
            }

            if (id != null) rows[id] = it to component

        }

        return label to component
    }

    private fun getExtraGapConstraints(): CC {
        // Scaled so the 3 px gap keeps its size on HiDPI screens, for example 6px at 200% scaling.
        val extraGap = "${JBUIScale.scale(3)}px"
        return CC().gapX(extraGap, extraGap)
    }

    /**
     * @return true if individual components should get extra gap.
     */
    protected open fun hasExtraPaddingComponents(): Boolean {
        // This is called while mainPanel's layout is being built in the constructor, so overrides
        // must not depend on subclass state.
        return false
    }

    //region Language

    /**
     * Adds [languageRadioButtonPanel] if it should be added based on the available languages found.
     */
    fun addLanguageSelectIfNeeded() {
        if (languageRadioButtonPanel.shouldBeAdded()) {
            val caption = MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")
            addComponent(caption, languageRadioButtonPanel)
        }
    }
    //endregion

    //region Visibility
    /**
     * Sets visibility of the control and its label with the matching [id].
     */
    fun setVisible(id: String, visible: Boolean) {
        rows[id]?.let { (label, control) ->
            label.isVisible = visible
            control.isVisible = visible
        }
    }

    /**
     * Sets enabled state of the control with the matching [id].
     */
    fun setEnabled(id: String, enabled: Boolean) {
        rows[id]?.let { (_, control) ->
            control.isEnabled = enabled
        }
    }

    /**
     * Returns control's visibility.
     *
     * @return visibility of the control's label (assuming that control's visibility
     * is identical to its label) or false if control with the matching [id] is not found.
     */
    fun isVisible(id: String): Boolean {
        // Reads only the label; a row that is not found counts as hidden.
        return rows[id]?.first?.isVisible ?: false
    }
    //endregion

    override fun doOKAction() {
        // Uses the same check as addLanguageSelectIfNeeded, so postProcess runs only when the
        // panel could have been shown.
        if (languageRadioButtonPanel.shouldBeAdded()) {
            languageRadioButtonPanel.postProcess()
        }

        super.doOKAction()
    }
}
