/*
 * Holds a scope name and an id, compared by value.
 */
package com.telsaria.ampsbb.model.dependency

data class AliasKt(
        val scopeName: String,
        val id: String
)
