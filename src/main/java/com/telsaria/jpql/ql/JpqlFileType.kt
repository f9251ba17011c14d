/*
 * Singleton file type for JpqlLanguage, with the jpql extension and no icon. The private
 * constructor leaves INSTANCE as the only instance, and JvmField makes it a static field for Java
 * code.
 */
package com.telsaria.jpql.ql

import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

/**
 * File type of JPQL text: query fragments injected into strings, and *.jpql files.
 */
class JpqlFileType private constructor() : LanguageFileType(JpqlLanguage) {
    override fun getName(): String = "AmplicodeJPQL"

    override fun getDescription(): String = "JPA query language"

    override fun getDefaultExtension(): String = "jpql"

    override fun getIcon(): Icon? = null

    companion object {
        @JvmField
        val INSTANCE = JpqlFileType()
    }
}
