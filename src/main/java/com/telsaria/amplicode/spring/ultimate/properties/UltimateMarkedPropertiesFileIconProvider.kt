/*
 * Gives a file the Spring Boot icon when SpringUtil reports its PSI file as a marked configuration
 * property file. Every other file gets null from this provider.
 */
package com.telsaria.amplicode.spring.ultimate.properties

import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.FileIconProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.spring.boot.SpringBootApiIcons
import javax.swing.Icon

class UltimateMarkedPropertiesFileIconProvider : FileIconProvider {
    override fun getIcon(file: VirtualFile, flags: Int, project: Project?): Icon? {
        if (project == null) return null
        val psiManager = PsiManager.getInstance(project)
        // The method returns null before the check if there is no project or the file has no PSI
        // view.
        val psiFile = psiManager.findFile(file) ?: return null
        val isMarkedFile = SpringUtil.isMarkedAsConfigurationPropertyFile(psiFile)
        return if (isMarkedFile) SpringBootApiIcons.SpringBoot else null
    }
}
