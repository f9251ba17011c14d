@file:JvmName("YCConnectionKt")

package com.telsaria.ampintellij.yc.connections

/**
 * Returns null when no YCConnectionType entry matches this connection's class.
 */
fun YCConnection.getType(): YCConnectionType? = YCConnectionType.getType(this)
