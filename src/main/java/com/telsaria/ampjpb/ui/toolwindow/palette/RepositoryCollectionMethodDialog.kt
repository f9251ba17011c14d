/*
 * Extends the find-method dialog for methods that return several entities. It adds distinct,
 * sortable and pageable checkboxes and offers only collection wrap types. Choosing a pageable wrap
 * type checks and locks the pageable box, and choosing a non-pageable type later restores the
 * box's earlier state. The three checkbox values are copied onto the model the parent builds.
 * Validation rejects bad combinations before deferring to the parent.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.WrapType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.FormBuilder

open class RepositoryCollectionMethodDialog : RepositoryFindMethodDialog {

    private val distinctField = JBCheckBox()
    private val sortableField = JBCheckBox()
    protected val pageableField = JBCheckBox()
    protected var prevPageableValue = false

    constructor(project: Project, repositoryClass: PsiClass) : super(project, repositoryClass) {
        title = EntityResourceBundle.message("create.find.collection.method")
        isCollectionMethod = true
    }

    constructor(project: Project, entityFqn: String) : super(project, entityFqn) {
        title = EntityResourceBundle.message("create.find.collection.method")
        isCollectionMethod = true
    }

    override fun initAdvancedForm(advancedForm: FormBuilder) {
        advancedForm.addLabeledComponent(EntityResourceBundle.title("distinct"), distinctField)
                .addLabeledComponent(EntityResourceBundle.title("sortable"), sortableField)
                .addLabeledComponent(EntityResourceBundle.title("pageable"), pageableField)
        // The collection fields are added before calling the parent, so they come first in the
        // form.
        super.initAdvancedForm(advancedForm)
    }

    override fun initWrapType() {
        filterWrapTypes(project, WrapType.collectionValues()).forEach(wrapTypeField::addItem)
        wrapTypeField.addActionListener {
            val selectedWrapType = wrapTypeField.getSelectedItemTyped<WrapType>()
            // Testing isEnabled makes this run only when switching into a pageable type. Repeated
            // events then cannot overwrite the saved value with the forced true.
            if (isPageableWrapType(selectedWrapType) && pageableField.isEnabled) {
                prevPageableValue = pageableField.isSelected
                pageableField.isSelected = true
                pageableField.isEnabled = false
            }
            if (!isPageableWrapType(selectedWrapType) && !pageableField.isEnabled) {
                pageableField.isEnabled = true
                pageableField.isSelected = prevPageableValue
            }
        }
    }

    /**
     * Open so that subclasses can count further wrap types as pageable.
     */
    protected open fun isPageableWrapType(wrapType: WrapType?) = wrapType == WrapType.Page

    override fun buildRepositoryMethod(): RepositoryMethodModel = super.buildRepositoryMethod().apply {
        isDistinct = distinctField.isSelected
        isSortable = sortableField.isSelected
        isPageable = pageableField.isSelected
    }

    /**
     * Always reports non-empty, whatever the attribute and order lists hold.
     */
    override fun isAttributesAndOrdersEmpty(repositoryMethod: RepositoryMethodModel): Boolean = false

    override fun doValidate(): ValidationInfo? {
        val isPageable = pageableField.isSelected
        // Checks run in order and the first failure is returned. With sortable and pageable both
        // checked, this message wins even if the wrap type is also wrong.
        if (sortableField.isSelected && isPageable) {
            return ValidationInfo(EntityResourceBundle.message("validation.repository.method.have.pageable.and.sort"), null)
        }
        val wrapType = wrapTypeField.getSelectedItemTyped<WrapType>()
        if (isPageable && wrapType !in WrapType.pageableTypes()) {
            return ValidationInfo(EntityResourceBundle.message("validation.incorrect.pageable.return.type"), null)
        }
        return super.doValidate()
    }
}
