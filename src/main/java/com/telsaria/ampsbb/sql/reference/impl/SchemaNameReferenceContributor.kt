/*
 * Registers SchemaNameReferenceProvider with the UAST pattern from its companion object. This
 * gives the schema argument of table annotations schema-name references.
 */
package com.telsaria.ampsbb.sql.reference.impl

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

internal class SchemaNameReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerUastReferenceProvider(SchemaNameReferenceProvider.pattern, SchemaNameReferenceProvider())
    }
}
