/*
 * Registers SequenceNameReferenceProvider under its own pattern, so each matching sequence-name
 * string gets a SequenceNameReference for the existence check and completion.
 */
package com.telsaria.ampsbb.sql.reference.impl.jpa

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class SequenceNameReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerUastReferenceProvider(
                SequenceNameReferenceProvider.pattern,
                SequenceNameReferenceProvider())
    }
}
