// Stand-in for the IntelliJ Platform's Kotlin helpers on UserDataHolder.
@file:JvmName("UserDataHolderExKt")

package com.intellij.openapi.util

fun <T> UserDataHolder.removeUserData(key: Key<T>): T? {
    val value = getUserData(key)
    putUserData(key, null)
    return value
}
