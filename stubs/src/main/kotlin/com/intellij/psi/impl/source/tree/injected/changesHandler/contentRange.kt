// Stand-in for the IntelliJ Platform's injection content range: the part of a host's text that holds the injected fragment.
package com.intellij.psi.impl.source.tree.injected.changesHandler

import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiLanguageInjectionHost

/** The host's value range, in file offsets. */
fun PsiLanguageInjectionHost.getContentRange(): TextRange =
    ElementManipulators.getValueTextRange(this).shiftRight(textRange.startOffset)
