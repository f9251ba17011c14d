/*
 * Finds the Spring profile a YAML key belongs to by reading spring.config.activate.on-profile from
 * its enclosing YAML document. Otherwise it uses the parent searcher's file-level logic.
 */
package com.telsaria.ampsbb.service

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue

class YamlProfileSearcher : PropertiesFileProfileSearcher() {

    override fun isAcceptable(element: PsiElement): Boolean {
        return element is YAMLKeyValue
    }

    /**
     * Each document in a multi-document file can carry its own profile. If the key has no
     * enclosing document, or that document lacks the profile key, the containing file goes to the
     * parent.
     */
    override fun getProfile(psiElement: PsiElement): String? {
        val document = PsiTreeUtil.getParentOfType(psiElement, YAMLDocument::class.java, true)
            ?: return super.getProfile(psiElement.containingFile)

        val profileTag = "spring.config.activate.on-profile"
        return YAMLUtil.getQualifiedKeyInDocument(document, profileTag.split("."))?.valueText
            ?: super.getProfile(psiElement.containingFile)
    }

    companion object {
        /**
         * Holds no state, so one shared instance suffices.
         */
        val INSTANCE = YamlProfileSearcher()
    }
}
