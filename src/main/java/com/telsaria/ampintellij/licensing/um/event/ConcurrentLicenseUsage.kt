/*
 * Declares the events and message-bus topics for a licence used more often than it allows,
 * reported separately for the local network and the licence server.
 */
package com.telsaria.ampintellij.licensing.um.event

import com.intellij.util.messages.Topic

/** The licence is in use on more machines of this network than it allows. */
class ConcurrentLicenseLocalUsageEvent

/** The licence server reports the licence in use more often than it allows. */
class ConcurrentLicenseServerUsageEvent

/**
 * Subscribers to this topic hear of local over-use. It uses the default broadcast direction.
 */
interface ConcurrentLicenseLocalUsageListener {
    fun onConcurrentLicenseUsage(event: ConcurrentLicenseLocalUsageEvent)

    companion object {
        @JvmField
        val TOPIC = Topic(ConcurrentLicenseLocalUsageListener::class.java)
    }
}

/**
 * Subscribers to this topic hear of over-use reported by the server.
 */
interface ConcurrentLicenseServerUsageListener {
    fun onConcurrentLicenseUsage(event: ConcurrentLicenseServerUsageEvent)

    companion object {
        @JvmField
        val TOPIC = Topic(ConcurrentLicenseServerUsageListener::class.java)
    }
}
