/*
 * Wraps the platform's inlay presentation factory for one editor and adds an infix syntax for
 * sizes: two, three or four ints joined with x give a pair, a triple or a padding. The building
 * calls nest presentations inside one another. ScalePresentationRenderer then sizes and paints the
 * result for an inlay. scalePresentationRenderer runs a builder block with this factory as
 * receiver and wraps what the block returns.
 */
package com.telsaria.ampintellij.ui.editor.presentation

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.MouseButton
import com.intellij.codeInsight.hints.presentation.MouseHandlingPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.getMouseButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.awt.RelativePoint
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.util.EnumSet
import javax.swing.Icon

/**
 * Builds the presentations of the plug-in's inlays for one editor; sizes are given in the
 * editor's scale. Sizes pair up with `x`: `6 x 6` (corners), `left x right x top x down` (padding).
 */
class ScalePresentationFactory(val editor: Editor) {

    /**
     * Every presentation comes from this factory, which is bound to the editor.
     */
    private val factory = PresentationFactory(editor)

    class Size2(val first: Int, val second: Int)
    class Size3(val first: Int, val second: Int, val third: Int)

    /**
     * Chains left to right: 1 x 2 x 3 x 4 builds Size2(1, 2), then Size3(1, 2, 3), then Padding(1,
     * 2, 3, 4).
     */
    infix fun Int.x(other: Int): Size2 = Size2(this, other)
    infix fun Size2.x(other: Int): Size3 = Size3(first, second, other)
    infix fun Size3.x(other: Int): InlayPresentationFactory.Padding = InlayPresentationFactory.Padding(first, second, third, other)

    /**
     * These named forms of the infix steps carry their own JVM names, because on the JVM each
     * would clash with the infix x that takes the same parameter types.
     */
    @JvmName("size2")
    fun x(first: Int, second: Int): Size2 = first x second
    @JvmName("size3")
    fun x(size: Size2, third: Int): Size3 = size x third
    @JvmName("padding")
    fun x(size: Size3, fourth: Int): InlayPresentationFactory.Padding = size x fourth
    /**
     * Named padding in which each side defaults to 0, so x(left = 4) pads only the left. A call
     * with exactly two positional ints resolves to the Size2 form instead, because that overload
     * needs no defaults.
     */
    fun x(left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentationFactory.Padding =
        InlayPresentationFactory.Padding(left, right, top, down)

    fun text(text: String): InlayPresentation = factory.text(text)

    fun icon(icon: Icon): InlayPresentation = factory.icon(icon)

    fun seq(vararg presentations: InlayPresentation): InlayPresentation = factory.seq(*presentations)

    fun inset(base: InlayPresentation, left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentation =
        factory.inset(base, left, right, top, down)

    fun lineCentered(base: InlayPresentation): InlayPresentation = factory.lineCentered(base)

    fun withTooltip(tooltip: String, base: InlayPresentation): InlayPresentation = factory.withTooltip(tooltip, base)

    /**
     * The corner pair becomes RoundedCorners of its first and second values, and the background is
     * drawn with a fixed alpha of 0.55.
     */
    fun container(
        presentation: InlayPresentation,
        padding: InlayPresentationFactory.Padding? = null,
        roundedCorners: Size2? = null,
        background: Color? = null,
    ): InlayPresentation = factory.container(
        presentation, padding, roundedCorners?.let { InlayPresentationFactory.RoundedCorners(it.first, it.second) }, background, 0.55f
    )

    /** Runs the listener on a click of one of the buttons (any button by default). */
    fun onClick(
        base: InlayPresentation,
        buttons: EnumSet<MouseButton> = EnumSet.allOf(MouseButton::class.java),
        listener: (MouseEvent, Point) -> Unit,
    ): InlayPresentation =
        MouseHandlingPresentation(base, { e, p -> if (e.getMouseButton() in buttons) listener(e, p) }, null)

    /**
     * Hands over straight to the platform's mouse handling, with no button filter and null as the
     * hover listener.
     */
    fun onClick(base: InlayPresentation, clickListener: InlayPresentationFactory.ClickListener): InlayPresentation =
        factory.mouseHandling(base, clickListener, null)

    /** On a click, shows the popup the factory makes (none when it makes null) where the mouse is. */
    fun showPopupOnPressed(base: InlayPresentation, popupFactory: () -> JBPopup?): InlayPresentation =
        onClick(base) { e, _ -> popupFactory()?.show(RelativePoint(e)) }
}

/** Draws an inlay's presentation in the editor. */
class ScalePresentationRenderer(val presentation: InlayPresentation) : EditorCustomElementRenderer {

    /**
     * The width comes from the presentation alone.
     */
    override fun calcWidthInPixels(inlay: Inlay<*>): Int = presentation.width

    /**
     * At least one editor line tall, so a short presentation still fills its line.
     */
    override fun calcHeightInPixels(inlay: Inlay<*>): Int = maxOf(presentation.height, inlay.editor.lineHeight)

    override fun paint(inlay: Inlay<*>, g: Graphics, targetRegion: Rectangle, textAttributes: TextAttributes) {
        // Translating a copy lets the presentation paint from its own origin at (0, 0) without
        // shifting the editor's graphics.
        val g2 = g.create() as Graphics2D
        try {
            g2.translate(targetRegion.x, targetRegion.y)
            presentation.paint(g2)
        } finally {
            g2.dispose()
        }
    }
}

/**
 * Builds the presentation once, with the factory as receiver. For example,
 * scalePresentationRenderer(editor) { container(text("a"), 2 x 2 x 1 x 1) } pads the text by 2 on
 * the left and right and 1 on the top and bottom.
 */
fun scalePresentationRenderer(editor: Editor, build: ScalePresentationFactory.() -> InlayPresentation): ScalePresentationRenderer =
    ScalePresentationRenderer(ScalePresentationFactory(editor).build())

/**
 * The extension form gets its own JVM name because it would otherwise clash with the top-level
 * function of the same signature.
 */
@JvmName("editorScalePresentationRenderer")
fun Editor.scalePresentationRenderer(build: ScalePresentationFactory.() -> InlayPresentation): ScalePresentationRenderer =
    scalePresentationRenderer(this, build)
