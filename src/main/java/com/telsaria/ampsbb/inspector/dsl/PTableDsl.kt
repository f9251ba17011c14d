/*
 * Entry points of the property-table DSL. buildPTableItems runs a builder block against a fresh
 * container under a read action and returns the collected items. showCreationBalloon asks for text
 * in a small text-field balloon and hands that text to a callback.
 */
package com.telsaria.ampsbb.inspector.dsl

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension
import javax.swing.JTextField

fun buildPTableItems(build: PTableItemsContainer.() -> Unit): List<PTableItem<*>> =
    runReadAction {
        val group = PTableItemsContainerImpl()
        group.build()
        return@runReadAction group.items
    }

fun showCreationBalloon(title: String, balloonPoint: RelativePoint, createAction: (String) -> Unit) {
    val factory = JBPopupFactory.getInstance()
    val textField = JTextField()
    // Fixes the field width at 120 pixels while keeping the look-and-feel's default height.
    textField.preferredSize = Dimension(120, textField.preferredSize.height)
    textField.addActionListener { textField.text }
    val balloon = factory.createDialogBalloonBuilder(textField, title)
        .setShowCallout(false)
        .setRequestFocus(true)
        .setCloseButtonEnabled(false)
        .setHideOnClickOutside(true)
        .setHideOnKeyOutside(true)
        .createBalloon()
    // Enter passes the current text, which may be empty, to createAction and then closes the
    // balloon.
    object : DumbAwareAction() {
        override fun actionPerformed(e: AnActionEvent) {
            val text = textField.text
            createAction(text)
            balloon.hide()
        }
    }.registerCustomShortcutSet(CustomShortcutSet.fromString("ENTER"), textField, balloon)
    // Escape only closes the balloon, without calling createAction.
    object : DumbAwareAction() {
        override fun actionPerformed(e: AnActionEvent) {
            balloon.hide()
        }
    }.registerCustomShortcutSet(CustomShortcutSet.fromString("ESCAPE"), textField, balloon)
    balloon.show(balloonPoint, Balloon.Position.below)
}

/**
 * DSL marker of the property-table builders, so an inner group block cannot call the outer
 * container's members implicitly.
 */
@DslMarker
annotation class PTableDsl
