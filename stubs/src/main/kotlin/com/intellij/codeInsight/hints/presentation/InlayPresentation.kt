// Stand-in for the IntelliJ Platform's inlay presentations: what an inlay hint draws (text, icons, insets, sequences)
// and how it reacts to the mouse; drawn with plain Swing graphics.
package com.intellij.codeInsight.hints.presentation

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JLabel

interface InlayPresentation {
    val width: Int
    val height: Int
    fun paint(g: Graphics2D)
    fun mouseClicked(event: MouseEvent, translated: Point) {}
    fun mouseMoved(event: MouseEvent, translated: Point) {}
    fun mouseExited() {}
    fun toolTip(): String? = null
}

enum class MouseButton { Left, Middle, Right;

    companion object {
        @JvmField val L = Left
        @JvmField val M = Middle
        @JvmField val R = Right
    }
}

fun MouseEvent.getMouseButton(): MouseButton? = when (button) {
    MouseEvent.BUTTON1 -> MouseButton.Left
    MouseEvent.BUTTON2 -> MouseButton.Middle
    MouseEvent.BUTTON3 -> MouseButton.Right
    else -> null
}

/** Text drawn in a font. */
class TextInlayPresentation(val text: String, private val font: Font) : InlayPresentation {
    private val metrics = JLabel().getFontMetrics(font)
    override val width: Int get() = metrics.stringWidth(text)
    override val height: Int get() = metrics.height
    override fun paint(g: Graphics2D) {
        g.font = font
        g.drawString(text, 0, metrics.ascent)
    }
}

/** An icon. */
class IconInlayPresentation(val icon: Icon) : InlayPresentation {
    override val width: Int get() = icon.iconWidth
    override val height: Int get() = icon.iconHeight
    override fun paint(g: Graphics2D) = icon.paintIcon(null, g, 0, 0)
}

/** A presentation inside others, forwarding painting and mouse events. */
open class DelegatePresentation(val presentation: InlayPresentation) : InlayPresentation by presentation

class InsetPresentation(presentation: InlayPresentation, val left: Int, val right: Int, val top: Int, val down: Int) : DelegatePresentation(presentation) {
    override val width: Int get() = presentation.width + left + right
    override val height: Int get() = presentation.height + top + down
    override fun paint(g: Graphics2D) {
        g.translate(left, top)
        presentation.paint(g)
        g.translate(-left, -top)
    }
}

class SequencePresentation(val presentations: List<InlayPresentation>) : InlayPresentation {
    override val width: Int get() = presentations.sumOf { it.width }
    override val height: Int get() = presentations.maxOfOrNull { it.height } ?: 0
    override fun paint(g: Graphics2D) {
        var x = 0
        for (p in presentations) {
            g.translate(x, 0)
            p.paint(g)
            g.translate(-x, 0)
            x += p.width
        }
    }

    override fun mouseClicked(event: MouseEvent, translated: Point) {
        var x = translated.x
        for (p in presentations) {
            if (x < p.width) return p.mouseClicked(event, Point(x, translated.y))
            x -= p.width
        }
    }
}

/** Runs the listeners on clicks and hovering. */
class MouseHandlingPresentation(
    presentation: InlayPresentation,
    private val clickListener: ((MouseEvent, Point) -> Unit)?,
    private val hoverListener: InlayPresentationFactory.HoverListener?,
) : DelegatePresentation(presentation) {
    override fun mouseClicked(event: MouseEvent, translated: Point) {
        clickListener?.invoke(event, translated)
    }

    override fun mouseMoved(event: MouseEvent, translated: Point) {
        hoverListener?.onHover(event, translated)
    }

    override fun mouseExited() {
        hoverListener?.onHoverFinished()
    }
}

/** On a click, the actions the supplier gives (shown as a menu by the editor). */
class MenuOnClickPresentation(presentation: InlayPresentation, val project: Project, val actionsSupplier: () -> List<AnAction>) :
    DelegatePresentation(presentation)

/** The renderer the editor draws an inlay with: sizes and paints its presentation. */
class PresentationRenderer(val presentation: InlayPresentation) : EditorCustomElementRenderer {
    override fun calcWidthInPixels(inlay: Inlay<*>): Int = presentation.width

    override fun calcHeightInPixels(inlay: Inlay<*>): Int = presentation.height

    override fun paint(inlay: Inlay<*>, g: Graphics, targetRegion: Rectangle, textAttributes: TextAttributes) {
        val g2 = g.create() as Graphics2D
        try {
            g2.translate(targetRegion.x, targetRegion.y)
            presentation.paint(g2)
        } finally {
            g2.dispose()
        }
    }
}

/** Builds presentations for one editor. */
open class PresentationFactory(val editor: Editor?) : InlayPresentationFactory {
    constructor() : this(null)

    private val baseFont: Font get() = Font(Font.MONOSPACED, Font.PLAIN, 12)

    /**
     * Both text methods use a fixed 12-point monospaced font in this stub, while the platform
     * takes the font from the editor's scheme.
     */
    override fun smallText(text: String): InlayPresentation = TextInlayPresentation(text, baseFont.deriveFont(11f))
    override fun text(text: String): InlayPresentation = TextInlayPresentation(text, baseFont)
    override fun icon(icon: Icon): InlayPresentation = IconInlayPresentation(icon)
    /**
     * The icon is used at its own size in this stub, while the platform scales it to the editor's
     * font.
     */
    override fun smallScaledIcon(icon: Icon): InlayPresentation = IconInlayPresentation(icon)
    /**
     * This stub keeps only padding and ignores the rounded corners, the background and its alpha,
     * which the platform's container paints.
     */
    override fun container(
        presentation: InlayPresentation,
        padding: InlayPresentationFactory.Padding?,
        roundedCorners: InlayPresentationFactory.RoundedCorners?,
        background: java.awt.Color?,
        backgroundAlpha: Float,
    ): InlayPresentation = if (padding == null) presentation else InsetPresentation(presentation, padding.left, padding.right, padding.top, padding.down)

    override fun mouseHandling(
        base: InlayPresentation,
        clickListener: InlayPresentationFactory.ClickListener?,
        hoverListener: InlayPresentationFactory.HoverListener?,
    ): InlayPresentation = MouseHandlingPresentation(base, clickListener?.let { l -> { e: MouseEvent, p: Point -> l.onClick(e, p) } }, hoverListener)

    fun inset(base: InlayPresentation, left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentation =
        InsetPresentation(base, left, right, top, down)

    fun seq(vararg presentations: InlayPresentation): InlayPresentation = SequencePresentation(presentations.toList())
    /**
     * Here roundWithBackground and lineCentered return the base unchanged, while the platform
     * draws a rounded background and centers the hint on the line.
     */
    fun roundWithBackground(base: InlayPresentation): InlayPresentation = base
    fun lineCentered(base: InlayPresentation): InlayPresentation = base
    fun withTooltip(tooltip: String, base: InlayPresentation): InlayPresentation = object : DelegatePresentation(base) {
        override fun toolTip(): String = tooltip
    }

    fun onClick(base: InlayPresentation, button: MouseButton, onClick: (MouseEvent, Point) -> Unit): InlayPresentation =
        MouseHandlingPresentation(base, { e, p -> if (e.getMouseButton() == button) onClick(e, p) }, null)

    fun referenceOnHover(base: InlayPresentation, clickListener: (MouseEvent, Point) -> Unit): InlayPresentation =
        MouseHandlingPresentation(base, clickListener, null)

    /** The presentation of an element's item presentation (text and icon), for lists. */
    fun getPresentation(element: Any?): com.intellij.navigation.ItemPresentation? = element as? com.intellij.navigation.ItemPresentation
}
