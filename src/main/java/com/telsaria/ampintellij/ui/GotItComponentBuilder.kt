/*
 * Builds a small balloon popup from optional parts that the chainable with-calls set, then creates
 * it once in build. build stacks the parts top to bottom in a padded panel and puts the buttons
 * below them. It then lets the caller adjust the balloon builder and creates the balloon. The
 * buttons close the balloon through a variable that is assigned only after creation, and the
 * balloon joins a disposal chain that runs from the caller's parent down to this builder's own
 * disposable.
 */
package com.telsaria.ampintellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonBuilder
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Builds a "got it" balloon: an optional icon and header, the text, an optional promo component,
 * the button that closes it and an optional second button with its own action.
 */
class GotItComponentBuilder(private val textSupplier: () -> String) {

    /** Lives as long as the balloon; what the promo component holds is tied to it. */
    val disposable: Disposable = Disposer.newDisposable("GotItComponentBuilder")

    private var header: String? = null
    private var icon: Icon? = null
    private var buttonLabel: String = "Got It"
    private var secondaryButton: Pair<String, () -> Unit>? = null
    private var promo: JComponent? = null

    fun withHeader(header: String): GotItComponentBuilder = apply { this.header = header }

    fun withIcon(icon: Icon): GotItComponentBuilder = apply { this.icon = icon }

    fun withButtonLabel(label: String): GotItComponentBuilder = apply { buttonLabel = label }

    fun withSecondaryButton(label: String, action: () -> Unit): GotItComponentBuilder =
        apply { secondaryButton = label to action }

    fun withCustomComponentPromo(component: JComponent): GotItComponentBuilder = apply { promo = component }

    fun build(parentDisposable: Disposable, customize: BalloonBuilder.() -> Unit = {}): Balloon {
        // Assigned after createBalloon. The button listeners read it only when clicked, so they
        // hide the balloon that exists by then; while it is still null they do nothing.
        var balloon: Balloon? = null
        val content = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = JBUI.Borders.empty(8)
        }
        // With a header, the icon sits on the leading side of the bold header label. Without a
        // header, the icon gets a label of its own. With neither, no label is added.
        header?.let { content.add(JLabel(it, icon, JLabel.LEADING).apply { font = font.deriveFont(Font.BOLD) }) }
            ?: icon?.let { content.add(JLabel(it)) }
        // The text is read from the supplier at build time, not when the balloon shows, and is
        // wrapped in html tags so the label renders it as HTML.
        content.add(JLabel("<html>${textSupplier()}</html>"))
        promo?.let { content.add(it) }
        val buttons = JPanel(FlowLayout(FlowLayout.LEADING, 0, 0))
        buttons.add(JButton(buttonLabel).apply { addActionListener { balloon?.hide(true) } })
        // The secondary action runs before the balloon is hidden.
        secondaryButton?.let { (label, action) ->
            buttons.add(JButton(label).apply {
                addActionListener {
                    action()
                    balloon?.hide(true)
                }
            })
        }
        val panel = JPanel(BorderLayout()).apply {
            add(content, BorderLayout.CENTER)
            add(buttons, BorderLayout.SOUTH)
        }
        val builder = JBPopupFactory.getInstance().createBalloonBuilder(panel)
        // Applied before createBalloon, so the caller's settings are in place when the balloon is
        // created.
        builder.customize()
        return builder.createBalloon().also {
            balloon = it
            // Disposing the parent disposes the balloon, and disposing the balloon disposes this
            // builder's disposable, so anything registered under that disposable goes with the
            // balloon.
            Disposer.register(parentDisposable, it)
            Disposer.register(it, disposable)
        }
    }
}
