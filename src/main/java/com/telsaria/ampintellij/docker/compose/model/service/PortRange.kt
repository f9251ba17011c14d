/*
 * Inclusive port range; `in` matches both ends, and first above last matches nothing.
 */
package com.telsaria.ampintellij.docker.compose.model.service

data class PortRange(val first: Int, val last: Int) {
    operator fun contains(port: Int) = port in first..last
}
