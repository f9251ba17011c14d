/*
 * Kotlin PSI brace checks and a user-data helper that reads and clears a value.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import org.jetbrains.annotations.Contract
import org.jetbrains.kotlin.lexer.KtTokens

@get:Contract("null -> false")
val PsiElement?.isRBrace: Boolean get() = this is LeafPsiElement && this.elementType == KtTokens.RBRACE

@get:Contract("null -> false")
val PsiElement?.isLBrace: Boolean get() = this is LeafPsiElement && this.elementType == KtTokens.LBRACE

/**
 * Returns the value that was stored under the key and leaves the key mapped to null.
 */
fun <T> UserDataHolder.removeUserData(key: Key<T>): T? {
    val data = getUserData(key)
    putUserData(key, null)
    return data
}
