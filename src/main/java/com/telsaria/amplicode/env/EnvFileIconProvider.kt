/*
 * Gives every file that resolves to a dotenv PSI file in an open project a fixed action icon.
 * Returning null otherwise lets the platform fall back to other providers or to the default icon.
 */
package com.telsaria.amplicode.env

import com.intellij.icons.AllIcons
import com.intellij.ide.FileIconProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

import javax.swing.Icon

import ru.adelf.idea.dotenv.psi.DotEnvFile

class EnvFileIconProvider : FileIconProvider {
    override fun getIcon(file: VirtualFile, flags: Int, project: Project?): Icon? {
        project ?: return null
        if (file.isValid.not()) {
            return null
        }
        val psiFile = PsiManager.getInstance(project).findFile(file)
            ?: return null
        if (psiFile is DotEnvFile) {
            return AllIcons.Actions.PrettyPrint
        }
        return null
    }
}
