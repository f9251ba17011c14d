/*
 * UnsupportedOperationException whose message quotes a language display name. The element and
 * Language constructors chain down to the string constructor, so all three produce the same
 * message format.
 */
package com.telsaria.ampintellij.multilanguage

import com.intellij.lang.Language
import com.intellij.psi.PsiElement

class UnsupportedLanguageException : UnsupportedOperationException {

    constructor(languageName: String) : super("Unsupported language '$languageName'")

    constructor(psiElement: PsiElement) : this(psiElement.language)

    constructor(language: Language) : this(language.displayName)
}
