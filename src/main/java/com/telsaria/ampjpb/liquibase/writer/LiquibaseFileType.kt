/*
 * Maps changelog formats to file extensions. fromFile and fromFileName take a name's extension and
 * return the first type listing it, or null. Matching is exact, so upper-case extensions find
 * nothing.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.intellij.psi.PsiFile
import com.intellij.util.PathUtil

enum class LiquibaseFileType(vararg val fileExtensions: String) {

    XML("xml"),

    /**
     * Both yaml and yml resolve to YAML.
     */
    YAML("yaml", "yml"),

    SQL("sql"),

    JSON("json");

    companion object {
        fun fromFile(psiFile: PsiFile): LiquibaseFileType? {
            val fileExtension = PathUtil.getFileExtension(psiFile.name)
            return values().find { it.fileExtensions.contains(fileExtension) }
        }

        fun fromFileName(fileName: String): LiquibaseFileType? {
            val fileExtension = PathUtil.getFileExtension(fileName)
            return values().find { it.fileExtensions.contains(fileExtension) }
        }
    }
}
