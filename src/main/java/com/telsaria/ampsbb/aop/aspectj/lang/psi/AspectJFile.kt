/*
 * Root PSI element for a parsed AspectJ pointcut file, created by the parser definition; it
 * reports the AspectJ file type and a fixed debug name.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.telsaria.ampsbb.aop.aspectj.lang.AspectJFileType
import com.telsaria.ampsbb.aop.aspectj.lang.AspectJLanguage
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider

class AspectJFile(viewProvider: FileViewProvider)
    : PsiFileBase(viewProvider, AspectJLanguage.INSTANCE) {

    override fun getFileType(): FileType = AspectJFileType.INSTANCE
    override fun toString(): String = "AspectJ Pointcut File"

}
