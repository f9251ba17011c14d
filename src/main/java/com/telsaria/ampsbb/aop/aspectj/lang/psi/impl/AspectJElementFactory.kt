/*
 * Builds AspectJ PSI elements by parsing text in a throwaway in-memory file, with one factory per
 * project fetched through the service manager. createTypeNameSegment wraps a name in call syntax,
 * parses it with createFile, and returns the first type name segment in the resulting tree.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl

import com.telsaria.ampsbb.aop.aspectj.lang.AspectJLanguage
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJFile
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil

@Service(Service.Level.PROJECT)
class AspectJElementFactory(private val project: Project) {
    companion object {
        fun getInstance(project: Project): AspectJElementFactory = project.service()
    }

    fun createTypeNameSegment(name: String): AspectJTypeNameSegment  {
        // Parse the name as a pointcut call so that it yields a type name segment
        val file = createFile("$name()")
        // The search includes the file itself (strict is false). If parsing yields no segment, the
        // lookup gives null and ProcessCanceledException is thrown.
        return PsiTreeUtil.findChildOfType(file, AspectJTypeNameSegment::class.java, false) ?: throw ProcessCanceledException()
    }

    private fun createFile(text: String): AspectJFile {
        // The event system is disabled, so building this file fires no PSI change events. The cast
        // relies on AspectJLanguage producing an AspectJFile.
        return PsiFileFactory.getInstance(project).createFileFromText("dummy.aspectj", AspectJLanguage.INSTANCE, text, false, false) as AspectJFile
    }
}
