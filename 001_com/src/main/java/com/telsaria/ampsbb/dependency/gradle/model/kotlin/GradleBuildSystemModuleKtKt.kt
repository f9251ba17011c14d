package com.telsaria.ampsbb.dependency.gradle.model.kotlin

import org.jetbrains.kotlin.psi.KtCallExpression

/**
 * Throws when the call has no callee expression; the caller must ensure one exists.
 */
fun KtCallExpression.callName(): String = calleeExpression!!.text
