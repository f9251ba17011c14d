package com.telsaria.ampsbb.service.beansearch

import com.intellij.openapi.util.Key
import com.intellij.psi.util.CachedValue
import com.intellij.util.messages.Topic

/**
 * Listener for dynamic beans cache changes.
 */
interface BeanCacheListener {
    companion object {
        /**
         * Message bus topic that publishes cache invalidations to every BeanCacheListener
         * subscriber; it is a var, so reassigning it splits publishers and subscribers across two
         * topics.
         */
        var TOPIC = Topic<BeanCacheListener>("bean cache invalidated", BeanCacheListener::class.java)
    }

    /**
     * Called when cache is invalidated.
     * @param initial true if this invalidation is the first call - just initialize cache
     */
    fun cacheInvalidated(key: Key<CachedValue<*>>, initial: Boolean)
}
