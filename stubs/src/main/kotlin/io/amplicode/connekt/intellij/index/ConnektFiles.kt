// Stand-in for the Connekt HTTP client plug-in's script lookup: the project's and the scratch folder's "*.connekt.kts" files.
package io.amplicode.connekt.intellij.index

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import io.amplicode.connekt.intellij.scratch.ConnektScratchUtils
import io.amplicode.connekt.intellij.script.CONNEKT_SCRIPT_SUFFIX
import java.io.File

fun getConnektFilesFromIndex(scope: GlobalSearchScope): Collection<VirtualFile> =
    FilenameIndex.getAllFilesByExt(scope.project, "kts", scope).filter { it.name.endsWith(CONNEKT_SCRIPT_SUFFIX) }

fun getConnektFilesFromScratch(project: Project): List<PsiFile> {
    val root = File(ScratchFileService.getInstance().getRootPath(ConnektScratchUtils.getRootType()))
    val psiManager = PsiManager.getInstance(project)
    return root.walkTopDown().filter { it.isFile && it.name.endsWith(CONNEKT_SCRIPT_SUFFIX) }
        .mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it)?.let(psiManager::findFile) }
        .toList()
}
