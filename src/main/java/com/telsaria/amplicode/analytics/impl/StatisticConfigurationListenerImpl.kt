/*
 * Switches the persisted sendSidInStatistic setting on when notified; it never turns it off.
 */
package com.telsaria.amplicode.analytics.impl

import com.telsaria.ampintellij.licensing.events.StatisticConfigurationListener

class StatisticConfigurationListenerImpl : StatisticConfigurationListener {

    override fun enableSendingSidInStatistic() {
        StatisticSettings.getInstance().state.sendSidInStatistic = true
    }
}
