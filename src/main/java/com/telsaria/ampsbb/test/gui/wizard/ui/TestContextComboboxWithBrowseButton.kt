/*
 * Combo box of test context providers with a browse button beside it. create fills the list from
 * the project's providers, optionally narrowed by a filter, and preselects the Spring Boot test
 * context provider. It also installs speed search and the ellipsis icon. The browse button opens
 * TestContextBrowseDialog, and a confirmed choice there becomes the combo selection. Items are
 * drawn by TestContextFieldRender.
 */
package com.telsaria.ampsbb.test.gui.wizard.ui

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.context.springboottest.SpringBootTestContextModel
import com.telsaria.ampsbb.test.gui.context.TestContextBrowseDialog
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.ComboboxSpeedSearch

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

import javax.swing.JComboBox

/**
 * Private so every instance comes from create, which does the population and speed search setup.
 */
class TestContextComboboxWithBrowseButton private constructor(
    val classComboBox: TestContextComboBox,
    actionListener: BrowseTestContextActionListener
): ComponentWithBrowseButton<ComboBox<TestContextProvider<*>>>(classComboBox, actionListener) {

    companion object {
        @JvmStatic
        fun create(
            project: Project,
            filter: ((List<TestContextProvider<*>>) -> List<TestContextProvider<*>>)? = null
        ): TestContextComboboxWithBrowseButton {
            val classComboBox = TestContextComboBox(project)
            val classInfos = TestContextProvider.providers(project)

            (filter?.invoke(classInfos) ?: classInfos).forEach(classComboBox::addItem)
            classComboBox.selectedItem = TestContextProvider.provider(project, SpringBootTestContextModel::class.java)
            val listener = BrowseTestContextActionListener(project, classComboBox)
            val ret = TestContextComboboxWithBrowseButton(classComboBox, listener)
            val jComponent = ret.childComponent as JComboBox<*>
            ComboboxSpeedSearch.installOn(jComponent)
            ret.setButtonIcon(AllIcons.General.Ellipsis)
            return ret
        }
    }



    fun getSelectedItem(): TestContextProvider<*>? = classComboBox.selectedItemTyped

    /**
     * Appends without clearing, so calling it with items already present adds duplicates.
     */
    fun addItems(items: List<TestContextProvider<*>>) {
        items
            .forEach(classComboBox::addItem)
    }

    fun setSelectedItem(classInfo: TestContextProvider<*>?) {
        classComboBox.selectedItem = classInfo
    }

    class TestContextComboBox(project: Project) : ComboBox<TestContextProvider<*>>() {
        init {
            renderer = TestContextFieldRender(project)
        }
    }

    class BrowseTestContextActionListener(private val project: Project, private val testContextComboBox: TestContextComboBox) : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val dialog = TestContextBrowseDialog(project)

            // Only a confirmed dialog changes the selection; cancelling leaves the current item.
            if(dialog.showAndGet()) {
                val context = dialog.selectedContext
                testContextComboBox.selectedItem = context
            }
        }

    }
}
