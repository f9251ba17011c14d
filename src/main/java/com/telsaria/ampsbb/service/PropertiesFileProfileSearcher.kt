/*
 * Gives the profile of a properties or YAML file: only those file types are accepted, and the
 * lookup is left to PropertySource.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile

open class PropertiesFileProfileSearcher : ProfileSearcher {
    override fun isAcceptable(element: PsiElement): Boolean {
        return element is PropertiesFile || element is YAMLFile
    }

    override fun getProfile(psiElement: PsiElement): String? {
        // Any element that is not a file yields null.
        if (psiElement !is PsiFile)
            return null

        return PropertySource.getProfileName(psiElement)
    }

    companion object {
        /**
         * Shared instance; the class holds no state.
         */
        val INSTANCE = PropertiesFileProfileSearcher()
    }
}
