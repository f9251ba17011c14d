/*
 * Message-bus listener notified when a security cached value is invalidated, with a flag marking
 * the initial invalidation.
 */
package com.telsaria.ampsbb.service.security

import com.intellij.openapi.util.Key
import com.intellij.psi.util.CachedValue
import com.intellij.util.messages.Topic

interface SecurityCacheListener {

    fun cacheInvalidated(key: Key<CachedValue<*>>, initial: Boolean)

    companion object {
        var TOPIC: Topic<SecurityCacheListener> =
            Topic("security cache invalidated", SecurityCacheListener::class.java)
    }
}
