/*
 * Counts accepted completion items that carry an Event in their user data. Whenever a lookup
 * becomes active, a listener is attached to it. On selection, that listener tags the item's stored
 * event with the file's language when known, then registers it.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.getFUS
import com.telsaria.amplicode.analytics.getFromUserData
import com.telsaria.amplicode.analytics.withCompletionLanguage
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.LookupManagerListener

class AmplicodeCodeCompletionUsageRegistrar : LookupManagerListener {

    override fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?) {
        // A null new lookup means no lookup is active any more, so there is nothing to listen to.
        if (newLookup == null) {
            return
        }
        newLookup.addLookupListener(object : LookupListener {
            override fun itemSelected(event: LookupEvent) {
                super.itemSelected(event)
                val item = event.item ?: return

                // Items without a stored Event are ignored, so only items that were given an Event
                // are counted.
                val analyticsEvent = Event.getFromUserData(item)
                if (analyticsEvent != null) {
                    val language = event.lookup.psiFile?.language
                    val eventWithLanguage = if (language != null) {
                        analyticsEvent.withCompletionLanguage(language)
                    } else {
                        analyticsEvent
                    }
                    getFUS().registerEvent(eventWithLanguage)
                }

            }
        })
    }
}
