/*
 * A text field for entering one or more Flyway callback event ids, backed by id completion and a
 * list renderer that shows each event with an edition badge and a grey description. The current
 * selection is always recomputed from the field's text rather than stored. Pressing the field's
 * button opens ChooseEventDialog with the events currently parsed from the text.
 */
package com.telsaria.ampjpb.flyway.action.callback

import com.telsaria.ampjpb.flyway.FlywayCallbackEvent
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.ui.EventField
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.JBColor
import com.intellij.ui.RelativeFont
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TextIcon
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.Color
import javax.swing.Icon
import javax.swing.JList

class CallbackEventField(
    project: Project,
    variants: List<FlywayCallbackEvent>,
    isMultiselect: Boolean = false
) : EventField<FlywayCallbackEvent>(project, variants, isMultiselect,
    CallbackEventCompletionProvider(variants, isMultiselect)) {

    override fun getRenderer(): ColoredListCellRenderer<FlywayCallbackEvent> = CallbackEventRender()

    /**
     * Null when the text names no known event. With several ids, only the first recognised one is
     * returned.
     */
    val singleCallback: FlywayCallbackEvent?
        get() = selectedCallbacks.firstOrNull()

    val selectedCallbacks: List<FlywayCallbackEvent>
        get() {
            val text = this.text
            // The text is split on commas and trimmed, and ids that match no event are dropped, so
            // "a, b,, c" yields events only for those of a, b and c that exist.
            return text.split(',')
                .map(String::trim)
                .mapNotNull { FlywayCallbackEvent.findById(it) }
        }

    override val titleText: String
        get() = FlywayResourceBundle.message("choose.callback.event")

    override fun searchBy(event: FlywayCallbackEvent): String = event.id

    override val help: String
        get() = JpaHelpConstants.Flyway.callbacks

    class CallbackEventRender : ColoredListCellRenderer<FlywayCallbackEvent>() {

        override fun customizeCellRenderer(
            list: JList<out FlywayCallbackEvent>,
            value: FlywayCallbackEvent?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // Nothing is drawn for a null entry.
            if (value == null) return

            // The same red Teams or black Community badge is used by the completion popup, so both
            // lists look alike.
            icon = if (value.isFlywayTeams) TEAMS_EDITION_ICON else COMMUNITY_EDITION_ICON

            append(value.id)
            // The description goes after the id in grey, with a leading space to separate the two.
            append(" " + value.description, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

    companion object {
        val COMMUNITY_EDITION_ICON: Icon = createIcon("CE", JBColor.BLACK)
        val TEAMS_EDITION_ICON: Icon = createIcon("TE", JBColor.RED)

        private fun createIcon(text: String, background: Color): Icon {
            // White text on the given colour, with padding and corner radius scaled to the
            // screen's scaling factor and a tiny font derived from the label font.
            val icon = TextIcon(text, JBColor.WHITE, background, JBUIScale.scale(2))
            icon.setRound(JBUIScale.scale(4))
            icon.font = RelativeFont.TINY.derive(JBFont.label())
            return icon
        }
    }

    init {
        border = JBUI.Borders.empty()

        addActionListener {
            // Only the selection parsed from the text at the moment of the click is passed in;
            // this listener does nothing with the dialog's outcome.
            val dialog = ChooseEventDialog(project, selectedCallbacks)
            dialog.show()
        }
    }
}
