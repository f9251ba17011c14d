/*
 * Provides a text field whose add button opens a popup listing the full URLs of the endpoints
 * collected from every module of the project. Choosing an entry replaces the field text, or
 * appends it after the separator when appendValue is set. Tooltips set on the component are copied
 * to the inner text field. An extension on Cell lets UI DSL code set the empty-text hint.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampsbb.service.EndpointsService
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.popup.list.ListPopupImpl
import java.awt.Point
import javax.swing.Icon
import com.intellij.ui.dsl.builder.Cell

class UrlBrowseTextField(val project: Project, val appendValue: Boolean = false, val separator: String = ", ")
    : TextFieldWithBrowseButton(ExtendableTextField()) {

    /**
     * The cast holds because the child component is the ExtendableTextField passed to the super
     * constructor.
     */
    final override fun getTextField(): ExtendableTextField = childComponent as ExtendableTextField

    init {
        // This copies any tooltip the component already has when it is constructed.
        textField.toolTipText = toolTipText

        addActionListener { showItemsPopUp() }
    }


    override fun getHoveredIcon(): Icon {
        return AllIcons.General.InlineAddHover
    }

    override fun getDefaultIcon(): Icon {
        return AllIcons.General.InlineAdd
    }


    // Path completion is not applicable to URL input
    override fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor?, parent: Disposable?) {

    }

    override fun setToolTipText(text: String?) {
        super.setToolTipText(text)

        textField.toolTipText = text
    }

    private fun showItemsPopUp() {
        val endpoints = ModuleManager.getInstance(project)
            .modules
            .flatMap { EndpointsService.getInstance(project).collectEndpoints(it) }
            .map { it.fullUrl() }


        val step = object : BaseListPopupStep<String>("Defined URLs:", endpoints) {
            override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*> {

                if (appendValue) {
                    // A blank field gets the value alone, so no separator appears in front of it;
                    // for example, "a" then "b" gives "a, b" with the default separator.
                    if (textField.text.isNotBlank()) {
                        textField.text = "${textField.text}$separator$selectedValue"
                    } else {
                        textField.text = selectedValue
                    }
                } else {
                    textField.text = selectedValue
                }

                return FINAL_CHOICE
            }
        }

        val popup = ListPopupImpl(project, step)
        // This anchors the popup 100 pixels right of the field's left edge, just below its bottom.
        popup.show(RelativePoint(this, Point(100, size.height)))

    }

    fun withEmptyText(text: String): UrlBrowseTextField = this.apply { getTextField().emptyText.text = text}
}

fun Cell<UrlBrowseTextField>.withEmptyText(text: String): Cell<UrlBrowseTextField> {
    component.withEmptyText(text)

    return this
}
