/*
 * Registers the mappedBy reference provider and two Mapstruct mapper providers, one for "source"
 * and one for "target". Each provider is paired with the pattern its class builds for that name.
 */
package com.telsaria.ampjpb.reference

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class JpabUastReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerUastReferenceProvider(MappedByReferenceProvider.pattern, MappedByReferenceProvider())
        // The same name must go to getPattern and to the constructor so that the pattern and the
        // provider agree.
        registrar.registerUastReferenceProvider(MapstructMapperReferenceProvider.getPattern("source"),
                MapstructMapperReferenceProvider("source"))
        registrar.registerUastReferenceProvider(MapstructMapperReferenceProvider.getPattern("target"),
                MapstructMapperReferenceProvider("target"))
    }
}
