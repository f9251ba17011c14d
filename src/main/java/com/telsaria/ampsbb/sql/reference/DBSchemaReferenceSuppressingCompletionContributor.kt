/*
 * Registers basic completion for any element whose parent carries a DBSchemaBasedReference. Such
 * positions go to the suppressing provider, which offers the references' own variants.
 */
package com.telsaria.ampsbb.sql.reference

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns.psiElement

class DBSchemaReferenceSuppressingCompletionContributor : CompletionContributor() {
    init {
        extend(CompletionType.BASIC,
            psiElement().withParent(psiElement().withReference(DBSchemaBasedReference::class.java)),
            DBSchemaReferenceSuppressingCompletionProvider())
    }
}
