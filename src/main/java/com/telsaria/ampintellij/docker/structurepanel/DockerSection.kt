/*
 * Builds the Docker part of the structure tree for a whole project or for one module. Index
 * lookups in a search scope find compose files, Dockerfiles and .dockerignore files, and each
 * becomes a file node labelled and sorted by its folder relative to the base directory. At project
 * level the nodes are grouped under two section nodes; at module level they are listed directly.
 * The result is cached until PSI changes, and the module is offered to actions through the data
 * context.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.ignorefile.DockerIgnoreIndexUtil
import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.telsaria.ampintellij.docker.index.DockerfileIndexUtil
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessModuleDir
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

class DockerSection(project: Project, val module: Module? = null)
    : HStringSection(project, DockerBundle.message("structure.docker"), DockerIcons.General.docker) ,UiDataProvider{

    val baseDir = (if (module != null) module.guessModuleDir() else project.guessProjectDir())
    /**
     * When a module's directory is known, lookups cover that directory and all its subdirectories.
     * A project section, or a module whose directory cannot be guessed, searches the whole project
     * scope.
     */
    private val searchScope = module?.let {
        baseDir?.let {
            GlobalSearchScopes.directoryScope(project, baseDir, true)
        }
    }
            ?: GlobalSearchScope.projectScope(project)

    private val flatView = module != null

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // The nodes are stored on the module, or on the project when there is no module. They are
        // recomputed only after a PSI change bumps MODIFICATION_COUNT, and until then the same
        // node instances come back.
        return CachedValuesManager.getManager(project).getCachedValue(module ?: project) {
            val nodes = mutableListOf<AbstractTreeNode<*>>()
            
            val dockerComposeNodes = createDockerComposeNodes()
            val dockerfileNodes = createDockerfileNodes()
            
            if (flatView) {
                // In flat view, add individual nodes directly
                nodes.addAll(dockerComposeNodes)
                nodes.addAll(dockerfileNodes)
            } else {
                // In grouped view (project level), group nodes into sections
                if (dockerComposeNodes.isNotEmpty()) {
                    nodes += DockerComposeSectionNode(project, dockerComposeNodes)
                }
                
                if (dockerfileNodes.isNotEmpty()) {
                    nodes += DockerfileSectionNode(project, dockerfileNodes)
                }
            }
            
            CachedValueProvider.Result.create(nodes, PsiModificationTracker.MODIFICATION_COUNT)
        }
    }

    protected fun createDockerComposeNodes(): List<DockerComposeFileNode> {
        return DockerComposeFileIndex.getDockerComposeFiles(searchScope)
                .mapNotNull { PsiManager.getInstance(project).findFile(it) }
                .map { DockerComposeFileNode(project, getFileLocationString(it), it) }
                .sortedBy { it.fileLocation }
    }

    protected fun createDockerfileNodes(): List<BaseDockerFileNode> {
        val dockerfileNodes = DockerfileIndexUtil.getDockerfiles(searchScope)
                .mapNotNull { PsiManager.getInstance(project).findFile(it) }
                .map { DockerfileNode(project, getFileLocationString(it), it) }
                .sortedBy { it.fileLocation }
        
        val dockerIgnoreNodes = DockerIgnoreIndexUtil.getDockerIgnoreFiles(searchScope)
                .mapNotNull { PsiManager.getInstance(project).findFile(it) }
                .map { DockerIgnoreNode(project, getFileLocationString(it), it) }
                .sortedBy { it.fileLocation }
        
        // Each kind is sorted on its own, so all Dockerfiles come before all .dockerignore files
        // instead of interleaving by location.
        return dockerfileNodes + dockerIgnoreNodes
    }

    private fun getFileLocationString(file: PsiFile): String {
        baseDir?.let {
            // This is the file's folder relative to baseDir. For example, baseDir /repo and
            // /repo/svc/api/Dockerfile give svc/api, while a file directly in baseDir gives an
            // empty string and falls through to the project-root label.
            val relativePath = VfsUtilCore.getRelativePath(file.virtualFile.parent, baseDir)
            if (!relativePath.isNullOrBlank()) {
                return relativePath
            }
        }
        return "(${DockerBundle.message("structure.docker.projectRoot")})"
    }

    override fun uiDataSnapshot(sink: DataSink) {
        sink.lazy(PlatformDataKeys.MODULE) { module }
    }
}
