/*
 * PSI root of a parsed JPQL document, bound to the JPQL language and file type, with a fixed label
 * used when the tree is printed.
 */
package com.telsaria.jpql.ql.psi

import com.telsaria.jpql.ql.JpqlFileType
import com.telsaria.jpql.ql.JpqlLanguage
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider

class JpqlFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, JpqlLanguage) {
    override fun getFileType(): FileType {
        return JpqlFileType.INSTANCE
    }

    override fun toString(): String {
        return "JPA QL Amplicode File"
    }
}
