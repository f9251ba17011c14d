/*
 * Memoizes factory results under string names in this holder's user data. Each name gets one Key,
 * which is stored in keys and reused, because lookups go through that Key object. The NO_DATA
 * default tells a missing entry apart from a stored one. A null result is stored as NULL, so null
 * values are cached too.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase

/**
 * Utility class allowing to cache any values using string keys. Provided values are cached as [Key]s as user data
 * in this object.
 */
class CacheHolder : UserDataHolderBase() {

    companion object {
        private val NO_DATA = Any()
        private val NULL = Any()
    }

    private val keys = mutableMapOf<String, Key<*>>()

    fun reset() {
        clearUserData()
    }

    fun <T> getValue(key: String, factory: () -> T): T? {
        val theKey = keys.getOrPut(key) { Key<Any>(key) } as Key<Any?>
        val userData = theKey.get(this, NO_DATA)
        if (userData === NULL) {
            @Suppress("UNCHECKED_CAST")
            return null as T
        }
        return if (userData !== NO_DATA) {
            userData as T
        } else {
            val o = factory()
            putUserData(theKey, o ?: NULL)
            o
        }
    }

    /**
     * Does nothing for a name that getValue never used. The Key stays in keys, so the next
     * getValue call runs the factory again.
     */
    fun reset(key: String) {
        keys[key]?.let { removeUserData(this, it) }
    }

    private fun <T> removeUserData(holder: UserDataHolder, key: Key<T>): T? {
        val data = holder.getUserData(key)
        holder.putUserData(key, null)
        return data
    }
}
