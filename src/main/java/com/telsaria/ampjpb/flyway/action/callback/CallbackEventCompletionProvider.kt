/*
 * Suggests Flyway callback events by id, passing only the ids to the base completion provider. For
 * each suggestion it looks the event up again by id to add an edition badge and the event's
 * description.
 */
package com.telsaria.ampjpb.flyway.action.callback

import com.telsaria.ampjpb.flyway.FlywayCallbackEvent
import com.telsaria.ampjpb.ui.EventCompletionProvider
import javax.swing.Icon

class CallbackEventCompletionProvider(
    variants: List<FlywayCallbackEvent>,
    isMultiselect: Boolean
) : EventCompletionProvider(variants.map { it.id }, isMultiselect) {

    override fun getIcon(item: String): Icon? {
        // An id that matches no known event gets no icon.
        val it = FlywayCallbackEvent.findById(item) ?: return null
        return if (it.isFlywayTeams) CallbackEventField.TEAMS_EDITION_ICON
            else CallbackEventField.COMMUNITY_EDITION_ICON
    }

    override fun getTailText(item: String): String {
        val it = FlywayCallbackEvent.findById(item)
        return " " + it?.description
    }
}
