/*
 * Finds .dockerignore files through the platform's file-type index, using the file type of the
 * language with ID "DockerIgnore".
 */
package com.telsaria.ampintellij.docker.ignorefile

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope

object DockerIgnoreIndexUtil {

    /**
     * @return all **.dockerignore** files in given [filter].
     */
    fun getDockerIgnoreFiles(filter: GlobalSearchScope): List<VirtualFile> {
        // Returns an empty list when no language with that ID is registered or it has no
        // associated file type.
        val language = Language.findLanguageByID("DockerIgnore") ?: return emptyList()
        val fileType = language.associatedFileType ?: return emptyList()
        return FileTypeIndex.getFiles(fileType, filter).toList()
    }
}
