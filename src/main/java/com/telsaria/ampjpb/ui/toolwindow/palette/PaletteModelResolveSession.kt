/*
 * Per-resolve cache tied to one file and editor, so palette contributors can share computed values
 * through typed keys.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiFile

class PaletteModelResolveSession(
    val psiFile: PsiFile,
    val editor: EditorImpl,
) : UserDataHolderBase() {
    operator fun <T : Any> get(key: Key<T>): T? {
        return getUserData(key)
    }

    /**
     * Computes `or()` only on a miss and stores the result, so later lookups with the same key
     * return the cached value.
     */
    inline operator fun <T : Any> get(key: Key<T>, or: () -> T): T {
        return getUserData(key) ?: or().also { putUserData(key, it) }
    }

    fun <T> put(key: Key<T>, value: T) {
        putUserData(key, value)
    }
}
