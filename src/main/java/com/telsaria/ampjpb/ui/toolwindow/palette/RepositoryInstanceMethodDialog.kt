/*
 * Builds the dialog for creating a repository find method that returns a single instance,
 * extending the base find-method dialog. It adds a nullability selector to the advanced form and
 * offers an empty wrap-type entry plus filtered instance wrap types. For non-query methods it adds
 * a find-first check box that switches the order-by table on and off. buildRepositoryMethod takes
 * the base model and sets the chosen nullability and find-first flag on it, so the init hooks must
 * have filled these fields first.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.FormBuilder
import javax.swing.JPanel

class RepositoryInstanceMethodDialog : RepositoryFindMethodDialog {

    /**
     * Filled in initAdvancedForm from the language's nullability items; buildRepositoryMethod
     * reads it with !!, so an empty item list would throw there.
     */
    private val nullabilityField = ComboBox<BasicRepositoryAttribute.Nullability>()
    private val findFirstCheckBox = JBCheckBox()

    constructor(project: Project, repositoryClass: PsiClass) : super(project, repositoryClass) {
        title = EntityResourceBundle.message("create.find.instance.method")
    }

    constructor(project: Project, entityFqn: String) : super(project, entityFqn) {
        title = EntityResourceBundle.message("create.find.instance.method")
    }

    override fun initAdvancedForm(advancedForm: FormBuilder) {
        // Options are added before super.initAdvancedForm runs, so the nullability row appears
        // above the base class's rows.
        BasicRepositoryAttribute.Nullability.getItems(repositoryClassLanguage).forEach(nullabilityField::addItem)
        nullabilityField.renderer = SimpleListCellRenderer.create { label, value, _ -> if (value != null) label.text = value.caption }
        advancedForm.addLabeledComponent(EntityResourceBundle.title("nullability"), nullabilityField)
        super.initAdvancedForm(advancedForm)
    }

    override fun initWrapType() {
        // The null entry lets the user choose no wrap type.
        wrapTypeField.addItem(null)
        // executeSynchronously waits for the filtered types to be added, so the combo box is
        // complete when this method returns.
        nonBlocking {
            filterWrapTypes(project, RepositoryMethodModel.WrapType.instanceValues())
                    .forEach(wrapTypeField::addItem)
        }.executeSynchronously()
    }

    override fun initOrderByPanel(orderByPanel: JPanel) {
        // Query methods get no find-first option, and buildRepositoryMethod forces isFindFirst to
        // false for them.
        if (isQueryMethod) {
            return
        }

        // Ordering only matters when just the first result is taken
        orderByTable.isEnabled = false

        // Checking the box enables the order-by table, and unchecking it disables the table again.
        findFirstCheckBox.addActionListener { orderByTable.isEnabled = findFirstCheckBox.isSelected }

        val checkBoxPanel = HorizontalLayoutPanel()
        checkBoxPanel.add(JBLabel(EntityResourceBundle.title("find.first")))
        checkBoxPanel.add(findFirstCheckBox)

        orderByPanel.add(checkBoxPanel)
    }

    override fun buildRepositoryMethod(): RepositoryMethodModel {
        val method = super.buildRepositoryMethod()
        method.returnNullability = nullabilityField.getSelectedItemTyped()!!
        // Matches the early return in initOrderByPanel: a query method never becomes find-first,
        // even if the check box were selected.
        method.isFindFirst = !isQueryMethod && findFirstCheckBox.isSelected
        return method
    }
}
