package com.telsaria.ampintellij.yaml

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Strips one pair of surrounding quotes, if present.
 */
fun String.unquote(): String = StringUtil.unquoteString(this)

/**
 * Only direct children of type T are returned, not deeper descendants.
 */
inline fun <reified T: PsiElement> PsiElement.childrenOfType(): List<T> =
    PsiTreeUtil.getChildrenOfTypeAsList(this, T::class.java)
