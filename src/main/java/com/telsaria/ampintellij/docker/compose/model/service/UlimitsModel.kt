/*
 * Models service ulimits with only memlock; Mutable keeps it as a val.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface UlimitsModel {
    val memlock: MemlockModel?

    data class Mutable(
        override val memlock: MemlockModel? = null
    ): UlimitsModel
}
