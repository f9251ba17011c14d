/*
 * Holds soft and hard memlock limits; either may be null, and Mutable defaults both to null.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface MemlockModel {

    val soft: Long?
    val hard: Long?

    data class Mutable(
        override val soft: Long? = null,
        override val hard: Long? = null
    ) : MemlockModel
}
