/*
 * Immutable value holding a cloud's id, name and owning organization id.
 */
package com.telsaria.ampintellij.yc.client

data class YCCloud(
    val id: String,
    val name: String,
    val organizationId: String
)
