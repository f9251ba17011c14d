/*
 * Pairs a name with an optional PSI anchor element.
 */
package com.telsaria.ampsbb.inspection

import com.intellij.psi.PsiElement

internal class PathVariableConsumerInfo(
        val name: String,
        val anchor: PsiElement?,
)
