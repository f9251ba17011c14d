/*
 * A panel that puts a combo box with separators next to two small buttons: browse, shown as an
 * ellipsis, and create, shown as a plus. Both buttons pass the combo box and the click event to
 * the handlers registered for them. The bindItem extension ties the combo box to a GraphProperty
 * in the UI DSL, unwrapping EntryModel items on the way. dispose strips listeners from the buttons
 * and the combo box.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampjpb.ui.ComboBoxWithSeparators
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.FixedSizeButton
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.GuiUtils
import com.intellij.util.ui.StartupUiUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.accessibility.ScreenReader

import java.awt.BorderLayout
import java.awt.event.ActionEvent

import javax.swing.JPanel
import com.telsaria.ampjpb.ui.EntryModel
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty

/**
 * The horizontal gap is 2 pixels except on macOS or under Darcula, where it is 0.
 */
open class ComboboxWithBrowseAndCreateActions<T>(val myComboBox: ComboBoxWithSeparators<T>) :
    JPanel(BorderLayout(if (!SystemInfo.isMac && !StartupUiUtil.isUnderDarcula()) 2 else 0, 0)), Disposable {

    /**
     * Assigned once in init and read-only outside the class.
     */
    var myBrowseButton: FixedSizeButton
        private set
    var myCreateButton: FixedSizeButton
        private set

    /**
     * Each call adds another listener, so handlers pile up rather than replace one another.
     */
    fun addBrowseAction(browseAction: (ComboBoxWithSeparators<T>, ActionEvent) -> Unit) {
        myBrowseButton.addActionListener {
            browseAction(myComboBox, it)
        }
    }

    fun addCreateAction(createAction: (ComboBoxWithSeparators<T>, ActionEvent) -> Unit) {
        myCreateButton.addActionListener {
            createAction(myComboBox, it)
        }
    }

    val childComponent: ComboBoxWithSeparators<T>
        get() = myComboBox

    /**
     * Width is the combo width plus the button width plus 2; for example, a 200-pixel combo and a
     * 22-pixel button give 224. Height gains 2 pixels except under the Windows 10 look and feel.
     */
    fun setTextFieldPreferredWidth(charCount: Int) {
        val comp = childComponent

        val d = GuiUtils.getSizeByChars(charCount, comp)
        comp.preferredSize = d

        val bDim = myBrowseButton.preferredSize
        val lookAndFeel = UIUtil.isUnderWin10LookAndFeel()
        bDim.setSize(d.width + bDim.width + 2, if (lookAndFeel) bDim.height else bDim.height + 2)

        preferredSize = bDim
    }

    /**
     * Keeps both buttons and the combo box in the same enabled state as the panel.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        myBrowseButton.isEnabled = enabled
        myCreateButton.isEnabled = enabled
        myComboBox.isEnabled = enabled
    }

    /**
     * Removes every listener, including those added from outside this class.
     */
    override fun dispose() {
        for (listener in myBrowseButton.actionListeners) {
            myBrowseButton.removeActionListener(listener)
        }

        for (listener in myCreateButton.actionListeners) {
            myCreateButton.removeActionListener(listener)
        }

        for (listener in childComponent.itemListeners) {
            childComponent.removeItemListener(listener)
        }

        for (listener in childComponent.actionListeners) {
            childComponent.removeActionListener(listener)
        }
    }

    init {
        add(myComboBox, BorderLayout.CENTER)
        val buttonsPanel = JPanel(BorderLayout())

        myBrowseButton = FixedSizeButton(myComboBox)
        myBrowseButton.icon = AllIcons.General.Ellipsis
        // Copies the panel's background only when one was set explicitly.
        if (isBackgroundSet) {
            myBrowseButton.background = background
        }

        // The buttons are focusable and named for assistive tools only while a screen reader is
        // active.
        if (ScreenReader.isActive()) {
            myBrowseButton.isFocusable = true
            myBrowseButton.accessibleContext.accessibleName = "Browse"
        }

        buttonsPanel.add(myBrowseButton, BorderLayout.WEST)

        myCreateButton = FixedSizeButton(myComboBox)
        if (isBackgroundSet) {
            myCreateButton.background = background
        }
        if (ScreenReader.isActive()) {
            myCreateButton.isFocusable = true
            myCreateButton.accessibleContext.accessibleName = "Create"
        }
        myCreateButton.icon = AllIcons.General.Add

        buttonsPanel.add(myCreateButton, BorderLayout.EAST)

        add(buttonsPanel, BorderLayout.EAST)
    }
}

fun <T:Any> Cell<ComboboxWithBrowseAndCreateActions<T>>.bindItem(property: GraphProperty<T?>): Cell<ComboboxWithBrowseAndCreateActions<T>> {
    // The getter unwraps the selected EntryModel's item and yields null when nothing, or a
    // non-EntryModel entry, is selected; the MutableProperty reads and writes the graph property.
    return bind({(component.childComponent.selectedItem as? EntryModel<T>)?.item}, {comp, value -> comp.childComponent.selectedItem = value}, MutableProperty({property.get()}, {property.set(it)}) )
        .also {
            // Pushes each selection into the property at once, not only on apply; the inequality
            // check skips redundant sets that would fire the property's listeners again.
            component.childComponent.addItemListener {
                val node = it.item as? EntryModel<T>?
                if (property.get() != node?.item) {
                    property.set(node?.item)
                }
            }
        }
}
