/*
 * Per-language service that turns an EntityInspectorIndexModel into an Index and into the PSI
 * element to navigate to, with instances obtained through the companion provider.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.model.Index
import com.intellij.psi.PsiElement

abstract class IndexModelParser : HLanguageService {
    abstract fun parseIndex(model: EntityInspectorIndexModel): Index?
    abstract fun getPsiElement(model: EntityInspectorIndexModel): PsiElement?

    companion object : HLanguageService.Provider<IndexModelParser>(IndexModelParser::class.java)
}
