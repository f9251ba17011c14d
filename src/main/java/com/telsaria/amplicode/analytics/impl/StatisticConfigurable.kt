/*
 * Settings page with two checkboxes bound to StatisticSettings. Turning general statistics on or
 * off also registers an event reporting the new value.
 */
package com.telsaria.amplicode.analytics.impl

import com.telsaria.ampintellij.msg.LicensingResourceBundle
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.UiDslUnnamedConfigurable
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected

class StatisticConfigurable : UiDslUnnamedConfigurable.Simple(), Configurable {

    override fun Panel.createContent() {
        // Both bindings read and write this live state object directly.
        val state = StatisticSettings.getInstance().state
        row {
            checkBox(LicensingResourceBundle.message("settings.checkbox.sendStatistic"))
                .bindSelected(state::sendStatistic) {
                    // The off event is registered before the flag is cleared, and the on event
                    // after the flag is set. A collector that checks the flag, as
                    // UsmonEventsCollector does, therefore sees statistics enabled in both cases.
                    if (!it) {
                        registerStatisticEvent(false)
                    }
                    state.sendStatistic = it
                    if (it) {
                        registerStatisticEvent(true)
                    }

                }
                .comment(LicensingResourceBundle.message("settings.checkbox.sendStatistic.comment"))
        }

        // This is a plain binding, so no event is registered when it changes.
        row {
            checkBox(LicensingResourceBundle.message("settings.checkbox.sendSidInStatistic"))
                .bindSelected(state::sendSidInStatistic)
                .comment(LicensingResourceBundle.message("settings.checkbox.sendSidInStatistic.comment"))
        }
    }

    override fun getDisplayName() = LicensingResourceBundle.message("settings.group")

    private fun registerStatisticEvent(value: Boolean) {
        Event.register(AmplicodeStatisticsEvents.ANONYMOUS_STATISTIC, null, "statistic_enabled" to value)
    }
}
