// Stand-in for the dotenv plug-in's DotEnvFileType: files named .env (or ending in .env).
package ru.adelf.idea.dotenv

import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

class DotEnvFileType private constructor() : LanguageFileType(DotEnvLanguage) {
    override fun getName(): String = ".env file"

    override fun getDescription(): String = ".env file"

    override fun getDefaultExtension(): String = Companion.defaultExtension

    /**
     * Null here, whereas the plug-in's real file type returns its own icon.
     */
    override fun getIcon(): Icon? = null

    companion object {
        @JvmField
        val INSTANCE = DotEnvFileType()

        val defaultExtension: String get() = "env"
    }
}
