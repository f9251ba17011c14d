/*
 * Base for references that mark an action word inside a PSI element and run that action on
 * navigation instead of jumping to a declaration. resolve returns a new synthetic element each
 * time. That element forwards navigation to the subclass's navigate and takes its name and
 * presentable text from getActionText.
 */
package com.telsaria.ampjpb.reference

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.SyntheticElement
import com.intellij.psi.impl.FakePsiElement
import java.util.regex.Pattern

abstract class ActionReference(
        element: PsiElement,
        rangeInElement: TextRange?,
        private var myActionText: String?
) : PsiReferenceBase<PsiElement>(element, rangeInElement, true) {

    companion object {

        /**
         * Finds the first case-insensitive match and returns the bounds of capture group 1, so
         * regexText must contain a group; with no match it returns null. Example: pattern "do
         * (\w+)" on "Please do fix" gives the range 10..13, relative to commentText.
         */
        fun getTextRangeFromComment(commentText: CharSequence, regexText: String): TextRange? {
            val myPattern = Pattern.compile(regexText, Pattern.CASE_INSENSITIVE)
            val matcher = myPattern.matcher(commentText)
            if (!matcher.find()) {
                return null
            }

            val start = matcher.start(1)
            val end = matcher.end(1)
            return TextRange(start, end)
        }
    }

    override fun resolve(): PsiElement {
        return MyFakePsiElement()
    }

    /**
     * Falls back to the text covered by the reference's range when no action text was passed in.
     */
    open fun getActionText(): String? {
        return myActionText ?: value
    }

    abstract fun navigate()

    inner class MyFakePsiElement : FakePsiElement(), SyntheticElement {

        override fun getParent(): PsiElement {
            return myElement
        }

        override fun navigate(requestFocus: Boolean) {
            this@ActionReference.navigate()
        }

        override fun getPresentableText(): String? {
            return getActionText()
        }

        override fun getName(): String? {
            return getActionText()
        }

        override fun getTextRange(): TextRange {
            // rangeInElement is relative to the element, so shifting it by the element's start
            // offset gives a range in file coordinates.
            return rangeInElement.shiftRight(myElement.textRange.startOffset)
        }
    }
}
