/*
 * Session timings in minutes, read from the registry on each access, with a default of 10 and
 * limited to 1 through 10.
 */
package com.telsaria.amplicode.analytics.impl

import com.intellij.openapi.util.registry.Registry

internal val ideTimeoutMinutes: Long
    get() = Registry.intValue("amplicode.registry.key.session.idle.timeout", 10, 1, 10).toLong()

internal val sendingSessionEventMinutes: Long
    get() = Registry.intValue("amplicode.registry.key.session.sending.event.minutes", 10, 1, 10).toLong()
