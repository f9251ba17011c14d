package com.telsaria.ampintellij.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Return [ReadWriteProperty] which operates with specified [key] of [UserDataHolder]
 *
 * @param key key of value in [UserDataHolder]
 * @param defaultValue default value of the delegated property if [key] isn't present in the [UserDataHolder]
 * @return [ReadWriteProperty]
 */
fun <T : UserDataHolder, V> T.userDataValue(key: Key<V>, defaultValue: V) =
    object : ReadWriteProperty<Any, V> {

        // A stored null reads as defaultValue, so the property can never be read back as null once
        // a non-null default is given.
        override fun getValue(thisRef: Any, property: KProperty<*>) =
            this@userDataValue.getUserData(key) ?: defaultValue

        override fun setValue(thisRef: Any, property: KProperty<*>, value: V) {
            // Writing null removes the stored value, so later reads fall back to defaultValue.
            this@userDataValue.putUserData(key, value)
        }
    }
