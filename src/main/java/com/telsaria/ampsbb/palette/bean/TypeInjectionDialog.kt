/*
 * Shows a dialog for choosing how a bean, given as a PsiClass or PsiMethod, is injected, picked
 * from the TypeInject values. The center panel holds a combo with one help label per type, a
 * remember-my-choice row and a warning panel. An item listener on the combo keeps the visible help
 * label and the warning in step with the selection. The warning's link writes TARGET_CLASS scope
 * proxy mode through BeanWriter. On commit the checkbox state, and when checked the selected type,
 * go into SpringProjectSharedState, and callers read the choice through selectType.
 */
package com.telsaria.ampsbb.palette.bean

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampjpb.palette.bean.TypeInjectRenderer
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.ScopeProxyMode
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.settings.configurable.SpringProjectSharedState
import com.intellij.icons.AllIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.JBColor
import com.intellij.ui.RoundedLineBorder
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.FormBuilder

import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ItemEvent

import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JPanel

import net.miginfocom.layout.CC
import net.miginfocom.layout.LC

class TypeInjectionDialog(project: Project, val methodOrClass: PsiModifierListOwner) : HDialogWrapper(project) {

    /**
     * Project-wide state that supplies the initial checkbox and combo values and receives them
     * again on commit.
     */
    private val springState = SpringProjectSharedState.getInstance(project)
    private val injectTypeCombo = ComboBox<TypeInject>()
    private val rememberMyChoice = JBCheckBox(SpringBundle.message("remember.my.choice"), springState.isRememberMyChoiceInjectType)

    init {
        init()
        // Set after init() so that the combo model already holds TypeInject.values() and the saved
        // strategy can be selected. The resulting selection event also runs the item listener,
        // which updates the help labels and the warning.
        injectTypeCombo.item = springState.prototypeInjectStrategy
        title = SpringBundle.message("injection.type.selection")
    }

    override fun getHelpId(): String {
        return SpringHelpConstants.Baeldung.injectPrototypeBeanIntoSingleton
    }

    override fun createCenterPanel(): JComponent? {
        // A null name, or an owner that is neither a class nor a method, returns null, so no
        // center panel is built.
        val beanName = when (methodOrClass) {
            is PsiClass -> methodOrClass.name
            is PsiMethod -> methodOrClass.name
            else -> return null
        } ?: return null
        val builder = FormBuilder.createFormBuilder()

        injectTypeCombo.model = DefaultComboBoxModel(TypeInject.values())
        injectTypeCombo.renderer = TypeInjectRenderer()
        injectTypeCombo.setMinimumAndPreferredWidth(220)
        val panel = JPanel(FlowLayout(FlowLayout.LEFT))
        panel.add(injectTypeCombo)

        val constructorHelp = ContextHelpLabel.create(SpringBundle.message("help.label.constructor", beanName))
        val lookupHelp = ContextHelpLabel.create(SpringBundle.message("help.label.lookup", beanName))
        val objectHelp = ContextHelpLabel.create(SpringBundle.message("help.label.object.factory", beanName))

        val typeHelpLabels = mapOf(TypeInject.CONSTRUCTOR_OR_AUTOWIRED to constructorHelp,
                TypeInject.LOOKUP to lookupHelp, TypeInject.OBJECT_FACTORY to objectHelp)
        panel.add(objectHelp)
        panel.add(lookupHelp)
        panel.add(constructorHelp)
        // The new model selects its first element, so selectType is non-null here. getValue
        // requires every selectable type to be a key of typeHelpLabels.
        typeHelpLabels.values.forEach {label -> label.isVisible = label == typeHelpLabels.getValue(selectType) }

        builder.addLabeledComponent(ToolWindowResourceBundle.title("inject.type"), panel)
        val rememberPanel = createRememberPanel()
        builder.addComponent(rememberPanel)
        val beanParser =  BeanParser.getInstance(project)
        // A var because the warning link sets it to true, which keeps the warning hidden on later
        // combo changes.
        var isTargetProxyBean = beanParser.isTargetProxyScope(methodOrClass)

        // hideMode(3) makes hidden components take no space, so the dialog can shrink when the
        // warning is hidden.
        val lc = LC().hideMode(3).insets("4px").fillX()
        val warningPanel = StudioMigPanel(lc)
        warningPanel.isVisible = injectTypeCombo.getSelectedItemTyped() == TypeInject.CONSTRUCTOR_OR_AUTOWIRED
                && !isTargetProxyBean
        warningPanel.border = RoundedLineBorder(JBColor.border(), 10, 1)
        val warningLabel = JBLabel(SpringBundle.message("requires.target.class"))
        warningPanel.add(warningLabel, CC().growX().pushX().wrap())
        warningPanel.add(ActionLink(SpringBundle.message("set.target.class", beanName)) {
            WriteCommandAction.runWriteCommandAction(project) {
                // If BeanWriter returns null, nothing is written, but the flag below is still set.
                BeanWriter.getInstance(methodOrClass)?.setScopeProxyMode(methodOrClass, ScopeProxyMode.TARGET_CLASS)
                isTargetProxyBean = true
            }
            // Hidden outside the write command, then the dialog is resized to drop the freed
            // space.
            warningPanel.isVisible = false
            updateSizeDialog()
        })
        warningLabel.icon = AllIcons.General.Warning
        builder.addComponent(warningPanel)
        injectTypeCombo.addItemListener {
            // Non-TypeInject items are ignored. A change also fires a DESELECTED event for the old
            // item, which the check below skips.
            val type = it.item as? TypeInject ?: return@addItemListener

            if (it.stateChange == ItemEvent.SELECTED) {
                warningPanel.isVisible = type == TypeInject.CONSTRUCTOR_OR_AUTOWIRED && !isTargetProxyBean

                typeHelpLabels.values.forEach {label -> label.isVisible = label == typeHelpLabels.getValue(type) }
                updateSizeDialog()
            }
        }

        val formPanel = builder.panel
        // Fixes the preferred width at 340 pixels.
        formPanel.preferredSize = Dimension(340, -1)

        return formPanel
    }

    private fun createRememberPanel(): JPanel {
        val rememberPanel = JPanel(FlowLayout(FlowLayout.LEADING, 0, 0))
        rememberPanel.add(rememberMyChoice)

        rememberPanel.add(ActionLink("Settings") {
            // Opens the IDE settings dialog on the "Spring" page.
            ShowSettingsUtil.getInstance().showSettingsDialog(project, "Spring")
        })
        rememberPanel.add(JBLabel(")"))
        return rememberPanel
    }

    /**
     * The checkbox state is always saved. The stored strategy is overwritten only when the box is
     * checked, so unchecking it keeps the previous strategy.
     */
    override fun commit() {
        val selected = rememberMyChoice.isSelected
        springState.isRememberMyChoiceInjectType = selected
        if (selected)  {
            springState.prototypeInjectStrategy = selectType
        }
    }

    /**
     * Throws on the non-null assertion if the combo has no selection.
     */
    val selectType: TypeInject
        get() = injectTypeCombo.getSelectedItemTyped()!!
}
