/*
 * Matches exactly those elements that are PsiComment instances.
 */
package com.telsaria.ampjpb.backend.ed

import com.intellij.psi.PsiComment

object PsiCommentPredicate: (Any?) -> Boolean {
    override fun invoke(element: Any?): Boolean = element is PsiComment
}
