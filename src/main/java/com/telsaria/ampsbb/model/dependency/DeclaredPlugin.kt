/*
 * Plugin declaration under a named scope; version and aliasKt may be null, aliasKt by default.
 */
package com.telsaria.ampsbb.model.dependency

data class DeclaredPlugin(val scopeName: String,
                          val id: String,
                          val version: String?,
                          val aliasKt: AliasKt? = null)
