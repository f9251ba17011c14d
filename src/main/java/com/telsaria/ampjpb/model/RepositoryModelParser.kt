/*
 * A per-language service, obtained through its companion Provider, that reports how nullable a
 * repository method's return value is.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute
import com.intellij.psi.PsiMethod

interface RepositoryModelParser: HLanguageService {
    fun getReturnValueNullability(psiMethod: PsiMethod): BasicRepositoryAttribute.Nullability

    companion object : HLanguageService.Provider<RepositoryModelParser>(RepositoryModelParser::class.java)
}
