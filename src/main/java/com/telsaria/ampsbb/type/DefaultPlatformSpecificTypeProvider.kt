/*
 * Passes every type back unchanged, whatever the language or nullable flag, so a caller asking for
 * a platform-specific type gets its input.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class DefaultPlatformSpecificTypeProvider(val project: Project) : PlatformSpecificTypeProvider {

    override fun getPlatformSpecificType(language: Language, psiType: PsiType, nullable: Boolean): PsiType {
        return psiType
    }
}
