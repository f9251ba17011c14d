@file:JvmName("ExceptionHandlerInlayProviderKt")

package com.telsaria.ampsbb.codeinsight.exception

import com.intellij.psi.PsiElement
import org.jetbrains.uast.UCatchClause
import org.jetbrains.uast.getUastParentOfType

/**
 * True for anything under a catch clause, both its parameter and its body.
 */
internal fun PsiElement.inCatchSection() = getUastParentOfType<UCatchClause>() != null
