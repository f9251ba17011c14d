// Stand-in for the Kotlin plug-in's KotlinFunctionShortNameIndex: the named functions of the project's Kotlin files.
package org.jetbrains.kotlin.idea.stubindex

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtNamedFunction

/** Reads the Kotlin files in scope on each call; there is no index to keep. */
class KotlinFunctionShortNameIndex {
    object Helper {
        fun processAllElements(project: Project, scope: GlobalSearchScope, processor: (KtNamedFunction) -> Boolean): Boolean {
            val files = mutableListOf<VirtualFile>()
            // Only .kt files under content roots are read, so scripts and library functions in the
            // scope are missed, unlike with the plug-in's index.
            for (root in ProjectRootManager.getInstance(project).contentRoots) {
                VfsUtilCore.iterateChildrenRecursively(root, null) { file ->
                    if (!file.isDirectory && file.extension == "kt" && scope.contains(file)) files += file
                    true
                }
            }
            val manager = PsiManager.getInstance(project)
            fun walk(declarations: List<KtDeclaration>): Boolean {
                for (d in declarations) {
                    if (d is KtNamedFunction && !processor(d)) return false
                    if (d is KtClassOrObject && !walk(d.declarations)) return false
                }
                return true
            }
            return files.all { f -> (manager.findFile(f) as? KtFile)?.let { walk(it.declarations) } ?: true }
        }
    }
}
