/*
 * Finds the profile of a single property by scanning the earlier entries in its file for an
 * on-profile activation key, and falls back to the parent searcher for the whole file.
 */
package com.telsaria.ampsbb.service

import com.intellij.lang.properties.IProperty
import com.intellij.psi.PsiElement

class PropertyProfileSearcher : PropertiesFileProfileSearcher() {
    override fun isAcceptable(element: PsiElement): Boolean {
        return element is IProperty
    }

    override fun getProfile(psiElement: PsiElement): String? {
        if (psiElement !is IProperty)
            return null

        // nearest preceding profile activation property wins, otherwise the file's profile
        var prev = psiElement.prevSibling
        // With on-profile=dev and then on-profile=prod above a property, the prod entry is met
        // first and returned.
        while (prev != null) {
            if (prev is IProperty && prev.key == "spring.config.activate.on-profile")
                return prev.value
            prev = prev.prevSibling
        }

        return super.getProfile(psiElement.containingFile)
    }

    companion object {
        val INSTANCE = PropertyProfileSearcher()
    }
}
