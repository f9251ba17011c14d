// Stand-in for the IntelliJ Platform's target presentation of a PSI element: its name, icon and file.
package com.intellij.codeInsight.navigation

import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.intellij.psi.presentation.java.SymbolPresentationUtil

fun targetPresentation(element: PsiElement): TargetPresentation =
    TargetPresentation.builder(SymbolPresentationUtil.getSymbolPresentableText(element))
        .icon(element.getIcon(0))
        .locationText(element.containingFile?.name, null)
        .presentation()
