/*
 * Lists four trace propagation formats, including a custom option.
 */
package com.telsaria.ampsbb.cloud.sleuth

enum class PropagationType {
    AWS,
    B3,
    W3C,
    CUSTOM
}
