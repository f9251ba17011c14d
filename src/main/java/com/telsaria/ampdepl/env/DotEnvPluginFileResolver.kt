/*
 * Connects the DotEnv plugin to DotEnvFileResolver. A file is recognised by the plugin's file
 * type, and its properties are read from the PSI tree of a DotEnvFile as a key-to-value map.
 */
package com.telsaria.ampdepl.env

import com.telsaria.ampdepl.DotEnvFileResolver
import com.telsaria.ampintellij.cachedValue
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.util.PsiTreeUtil
import ru.adelf.idea.dotenv.DotEnvFileType
import ru.adelf.idea.dotenv.psi.DotEnvFile
import ru.adelf.idea.dotenv.psi.DotEnvProperty

class DotEnvPluginFileResolver : DotEnvFileResolver {
    override fun isDotEnvFile(virtualFile: VirtualFile): Boolean {
        return FileTypeRegistry.getInstance().isFileOfType(virtualFile, DotEnvFileType.INSTANCE)
    }

    override fun getPropertiesFromFile(project: Project, virtualFile: VirtualFile): Map<String, String>? {
        // Returns null when the file has no PSI or its PSI is not a DotEnvFile.
        val dotEnvFile = VirtualFileUtil.findPsiFile(virtualFile, project) as? DotEnvFile ?: return null
        return dotEnvFile.containingFile.cachedValue {
            // If a key appears twice, the later property's value wins, because associate
            // overwrites earlier entries.
            PsiTreeUtil.findChildrenOfType(dotEnvFile, DotEnvProperty::class.java)
                .associate { it.keyText to it.valueText }
        }
    }
}
