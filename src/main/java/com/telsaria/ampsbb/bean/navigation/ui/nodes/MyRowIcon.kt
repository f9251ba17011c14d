package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.intellij.ui.RowIcon
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

// Lays out the extra icon, a scaled empty gap and the main icon in one row.
fun MyRowIcon(main: Icon?, extra: Icon?, gap: Int = 3): Icon? {
    // Without a main icon there is nothing to decorate, so null is returned.
    if (main == null) {
        return null
    }

    if (extra == null) {
        return main
    }

    val spaceBetween = JBUIScale.scaleIcon(EmptyIcon.create(gap))

    val icons = sequenceOf(extra, spaceBetween, main)

    // Three slots, matching the sequence: extra at index 0, gap at 1, main at 2.
    val icon = RowIcon(icons.count(), com.intellij.ui.icons.RowIcon.Alignment.CENTER)
    icons.forEachIndexed { i, icon1 -> icon.setIcon(icon1, i) }

    return icon
}
