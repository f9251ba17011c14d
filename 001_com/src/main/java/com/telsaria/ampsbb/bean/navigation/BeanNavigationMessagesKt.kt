@file:JvmName("BeanNavigationMessagesKt")

package com.telsaria.ampsbb.bean.navigation

/**
 * Matches the bundle name used by BeanNavigationMessages.
 */
private const val BUNDLE = "messages.BeanNavigation"
