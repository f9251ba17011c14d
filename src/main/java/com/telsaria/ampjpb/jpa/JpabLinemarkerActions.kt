/*
 * Prepends a separator to a non-empty action collection by copying it into a new list; empty input
 * yields an empty list.
 */
@file:JvmName("JpabLinemarkerActionsProviderKt")

package com.telsaria.ampjpb.jpa

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator

fun Collection<AnAction>.addSeparatorIfNotEmpty(): Collection<AnAction> = if (isNotEmpty()) toMutableList().apply {
    add(0, Separator.create())
} else emptyList()
