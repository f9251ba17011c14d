/*
 * Describes what a list row shows, namely an icon, main text, grayed secondary text and the
 * main-text style. It also offers two ready-made rows: a class yet to be created, drawn with the
 * combo box's new-item style, and a row holding only gray text.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampsbb.ui.xcombo.ComboBoxWithToolbar
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

interface SimpleRenderableItem {
    val icon: Icon?
    val mainText: String?
    val grayText: String?
    val mainTextAttributes: SimpleTextAttributes
        get() = SimpleTextAttributes.REGULAR_ATTRIBUTES

    companion object {
        fun newClass(name: String, aPackage: String, icon: Icon? = null) =
            object : SimpleRenderableItem {
                override val icon = icon
                override val mainText = name
                override val grayText = aPackage
                override val mainTextAttributes get() = ComboBoxWithToolbar.NEW_ITEM_ATTRIBUTES
            }

        /**
         * Leaves the icon and main text null and keeps the regular text attributes.
         */
        fun grayTextOnly(text: String) = object : SimpleRenderableItem {
            override val icon = null
            override val mainText = null
            override val grayText = text
        }
    }
}
