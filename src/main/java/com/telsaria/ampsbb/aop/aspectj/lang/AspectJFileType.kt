/*
 * Registers files with the .aspectj extension under the AspectJ language. The name and description
 * come from AopBundle, and the icon is the platform's plain text icon.
 */
package com.telsaria.ampsbb.aop.aspectj.lang

import com.telsaria.ampsbb.aop.AopBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

/**
 * File type for AspectJ source files (.aspectj)
 */
class AspectJFileType private constructor() : LanguageFileType(AspectJLanguage.INSTANCE) {

    /**
     * If the bundle key is missing, the name is an empty string.
     */
    override fun getName(): String = AopBundle.message("aop.filetype.name")

    override fun getDescription(): String = AopBundle.message("aop.filetype.description")

    override fun getDefaultExtension(): String = "aspectj"

    override fun getIcon(): Icon = AllIcons.FileTypes.Text

    companion object {
        @JvmField
        val INSTANCE = AspectJFileType()
    }
}
