/*
 * Adds an access-modifier choice (public, protected or private) to a wizard's bottom panel, placed
 * left of the standard wizard buttons. When createSouthPanel builds that panel, it first restores
 * the last saved choice from PropertiesComponent, then lays out every component in
 * myOptionControls. On dispose the current choice is written back under PROP_CREATE_MODIFIER, so
 * the next wizard opens with it. Subclasses read the choice through modifier and can hide the row
 * with setModifierVisible.
 */
package com.telsaria.ampsbb.ui.codegeneration

import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.ide.util.PropertiesComponent
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel

abstract class CodeGenerationWizard(title: String?, project: Project?) : AbstractWizard<Step>(title, project) {
    private val modifierPanel = HorizontalLayoutPanel()
    private val public_ = JBRadioButton("public")
    private val protected_ = JBRadioButton("protected")
    private val private_ = JBRadioButton("private")

    protected var myOptionControls: Array<JComponent>

    init {
        // The group makes the three buttons mutually exclusive, so the modifier getter sees at
        // most one selected.
        val grp = ButtonGroup()
        grp.add(public_)
        grp.add(protected_)
        grp.add(private_)
        modifierPanel.add(JBLabel(SpringBundle.message("injectDialog.accessModifier")))
        modifierPanel.add(public_)
        modifierPanel.add(protected_)
        modifierPanel.add(private_)

        // By default the modifier row is the only option control; a subclass that replaces this
        // array must do so before createSouthPanel runs.
        myOptionControls = arrayOf(modifierPanel)

        contentPane.preferredSize = Dimension(800, 600)
    }

    override fun getHelpID(): String? = null

    override fun doNextAction() {
        super.doNextAction()
    }

    public override fun doOKAction() {
        super.doOKAction()
    }

    /**
     * Yields null only while no button is selected, for example before customizeOptionsPanel has
     * run.
     */
    val modifier: FieldAccessModifier?
        get() = when {
            public_.isSelected -> FieldAccessModifier.PUBLIC
            protected_.isSelected -> FieldAccessModifier.PROTECTED
            private_.isSelected -> FieldAccessModifier.PRIVATE
            else -> null
        }

    /**
     * Hiding the row keeps its selection, so dispose still saves the choice.
     */
    fun setModifierVisible(visible: Boolean) {
        modifierPanel.isVisible = visible
    }

    /**
     * Selects the stored access modifier, falling back to public.
     */
    protected fun customizeOptionsPanel() {
        val props = PropertiesComponent.getInstance()
        val modifierName = props.getValue(PROP_CREATE_MODIFIER)
        // A stored name that matches no enum constant makes valueOf throw.
        val modifier = if (modifierName != null) FieldAccessModifier.valueOf(modifierName) else null
        // A missing value selects public, just like a stored PUBLIC.
        when (modifier) {
            FieldAccessModifier.PROTECTED -> protected_.isSelected = true
            FieldAccessModifier.PRIVATE -> private_.isSelected = true
            FieldAccessModifier.PUBLIC -> public_.isSelected = true
            else -> public_.isSelected = true
        }
    }

    override fun createSouthPanel(): JComponent {
        val panel = JPanel(GridBagLayout())

        // The saved choice is restored here, so it is in place before the panel is shown.
        customizeOptionsPanel()
        val optionsPanel = JPanel(VerticalFlowLayout())
        for (component in myOptionControls) {
            optionsPanel.add(component)
        }
        // The options column has weightx 1.0 and takes any spare width, while the buttons column
        // has weight 0.
        panel.add(
                optionsPanel,
                GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, JBUI.insetsRight(5), 0, 0)
        )
        panel.add(
                super.createSouthPanel(),
                GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, JBUI.emptyInsets(), 0, 0)
        )
        return panel
    }

    override fun dispose() {
        // Reads the selection before super.dispose tears the dialog down.
        PropertiesComponent.getInstance().setValue(PROP_CREATE_MODIFIER, modifier?.name)
        super.dispose()
    }

    companion object {
        const val PROP_CREATE_MODIFIER = "InjectObjectChooser.modifier"
    }
}
