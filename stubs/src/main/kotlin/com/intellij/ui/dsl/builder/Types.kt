// Stand-in for the IntelliJ Platform's UI DSL value types: alignments, gaps, row layouts, bindable properties.
package com.intellij.ui.dsl.builder

import kotlin.reflect.KMutableProperty0

const val DEFAULT_COMMENT_WIDTH = 70
const val MAX_LINE_LENGTH_WORD_WRAP = -1
const val MAX_LINE_LENGTH_NO_WRAP = Int.MAX_VALUE

const val COLUMNS_TINY = 6
const val COLUMNS_SHORT = 18
const val COLUMNS_MEDIUM = 25
const val COLUMNS_LARGE = 36

sealed interface Align {
    companion object {
        @JvmField
        val FILL: Align = AlignBoth
        @JvmField
        val CENTER: Align = AlignCenter
    }
}

private object AlignBoth : Align
private object AlignCenter : Align

sealed class AlignX : Align {
    object LEFT : AlignX()
    object CENTER : AlignX()
    object RIGHT : AlignX()
    object FILL : AlignX()
}

sealed class AlignY : Align {
    object TOP : AlignY()
    object CENTER : AlignY()
    object BOTTOM : AlignY()
    object FILL : AlignY()
}

internal val Align.horizontal: AlignX?
    get() = when (this) {
        is AlignX -> this
        is AlignY -> null
        else -> if (this === Align.FILL) AlignX.FILL else AlignX.CENTER
    }

internal val Align.vertical: AlignY?
    get() = when (this) {
        is AlignY -> this
        is AlignX -> null
        else -> if (this === Align.FILL) AlignY.FILL else AlignY.CENTER
    }

enum class RightGap { SMALL, COLUMNS }

enum class TopGap { NONE, SMALL, MEDIUM }

enum class BottomGap { NONE, SMALL, MEDIUM }

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }

enum class LabelPosition { LEFT, TOP }

/** A value with a getter and a setter, for bindings applied by DialogPanel.apply()/reset(). */
interface MutableProperty<T> {
    fun get(): T
    fun set(value: T)
}

fun <T> MutableProperty(getter: () -> T, setter: (value: T) -> Unit): MutableProperty<T> = object : MutableProperty<T> {
    override fun get(): T = getter()
    override fun set(value: T) = setter(value)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = MutableProperty({ get() }, { set(it) })

fun <T : Any> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = MutableProperty({ get() }, { if (it != null) set(it) })

fun <T : Any> MutableProperty<T>.toNullableProperty(defaultValue: T): MutableProperty<T?> =
    MutableProperty({ get() }, { set(it ?: defaultValue) })

/** Keys of client properties the DSL reads from components. */
object DslComponentProperty {
    const val VISUAL_PADDINGS = "dsl.visualPaddings"
    const val LABEL_FOR = "dsl.labelFor"
    const val INTERACTIVE_COMPONENT = "dsl.interactiveComponent"
    const val ICONS_ALIGNMENT = "dsl.iconsAlignment"
}

/** What a click on a link in a DSL text or comment does. */
fun interface HyperlinkEventAction {
    fun hyperlinkActivated(e: javax.swing.event.HyperlinkEvent)

    companion object {
        @JvmField
        val HTML_HYPERLINK_INSTANCE = HyperlinkEventAction { e ->
            val url = e.url ?: return@HyperlinkEventAction
            // In this stub the link opens through java.awt.Desktop, and any failure is dropped
            // without a trace, such as a platform with no browse support. The IntelliJ Platform
            // opens it through its own browser support instead.
            runCatching { java.awt.Desktop.getDesktop().browse(url.toURI()) }
        }
    }
}

/** Spacing between the parts of a DSL panel, in pixels. */
open class IntelliJSpacingConfiguration {
    open val horizontalSmallGap: Int get() = 6
    open val horizontalDefaultGap: Int get() = 16
    open val horizontalColumnsGap: Int get() = 60
    open val horizontalIndent: Int get() = 20
    open val horizontalToggleButtonIndent: Int get() = 20
    open val verticalComponentGap: Int get() = 6
    open val verticalSmallGap: Int get() = 8
    open val verticalMediumGap: Int get() = 20
    open val buttonGroupHeaderBottomGap: Int get() = 2
    open val segmentedButtonVerticalGap: Int get() = 3
    open val segmentedButtonHorizontalGap: Int get() = 12
    open val dialogTopBottom: Int get() = 10
    open val dialogLeftRight: Int get() = 12
}
