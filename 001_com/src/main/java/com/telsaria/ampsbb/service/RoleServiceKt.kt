@file:JvmName("RoleServiceKt")

package com.telsaria.ampsbb.service

/**
 * Keeps only ROLE_-prefixed entries and strips the prefix, e.g. ["ROLE_ADMIN", "read"] gives
 * ["ADMIN"].
 */
fun List<String>.extractRoles(): List<String> =
    this
        .filter { it.isRole() }
        .map { it.substringAfter("ROLE_") }

fun String.isRole(): Boolean = this.startsWith("ROLE_")

/**
 * No check for an existing prefix, so "ROLE_X" becomes "ROLE_ROLE_X".
 */
fun String.toRoleAuthority(): String = "ROLE_${this.trim()}"

fun String.authorityToRole(): String = this.trim().substringAfter("ROLE_")
