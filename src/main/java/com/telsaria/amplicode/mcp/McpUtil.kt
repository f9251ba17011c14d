/*
 * Resolves module names from tool arguments to IntelliJ modules, builds class search scopes from
 * them, and converts classes and files into paths relative to the project directory.
 * getSearchScope calls findSuitableModule, which calls findHModule, so a bad module name stops a
 * search with mcpFail. The functions marked RequiresReadLock need the caller to hold a read lock.
 */
package com.telsaria.amplicode.mcp

import com.telsaria.ampintellij.module.HModule
import com.telsaria.mcp.server.util.getProjectDirectory
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.nio.file.Path

const val MODULE_DESC = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""

// 'root' module, i.e. not a test/main/aot submodule
val Module.isRoot
    get() = !name.endsWith(".main")
            && !name.endsWith(".test")
            && !name.endsWith(".aot")
            && !name.endsWith(".aotTest")
            && !moduleTypeName.isNullOrEmpty()


@RequiresReadLock
fun findHModule(project: Project, moduleName: String?): HModule {
    // An empty or null name takes the first root module. Any other name must match a module name
    // exactly, which can include a ".test" submodule.
    val module = when {
        moduleName.isNullOrEmpty() ->
            ProjectUtil.getModules(project).firstOrNull { it.isRoot }

        else ->
            ProjectUtil.getModules(project).firstOrNull { it.name == moduleName }
    }

    module?.let(HModule.Companion::of)?.let { return it }

    if (moduleName.isNullOrEmpty()) {
        mcpFail("No root module found in the project — it may not be fully imported yet.")
    }
    // The error message lists only the root module names, sorted, so that they match what the
    // caller may pass back in.
    val available = ProjectUtil.getModules(project).filter { it.isRoot }.map { it.name }.sorted()
    mcpFail("Module '$moduleName' not found." +
            if (available.isEmpty()) "" else " Available modules: ${available.joinToString(", ")}."
    )
}

@RequiresReadLock
fun findSuitableModule(project: Project, moduleName: String?): Module {
    val hModule = findHModule(project, moduleName)

    val targetModule: Module? = when {
        // For example, "app.test" selects the HModule's test module, while "app" or null selects
        // its main module.
        moduleName != null && moduleName.endsWith(".test") -> hModule.testModule
        else -> hModule.mainModule
    }
    return targetModule ?: mcpFail("Module $moduleName not found")
}

fun getSearchScope(project: Project, moduleName: String? = null): GlobalSearchScope {
    // An empty name is handled like null, so the search covers the whole project scope.
    val module = moduleName?.takeIf { it.isNotEmpty() }?.let { findSuitableModule(project, it) }
    return getSearchScope(project, module)
}

fun getSearchScope(project: Project, module: Module? = null): GlobalSearchScope =
    module?.moduleWithDependenciesScope
        ?: GlobalSearchScope.projectScope(project)


fun Collection<PsiClass>.toResponse(): List<PsiClassResponse> = map { it.toResponse() }

fun PsiClass.toResponse() =
    PsiClassResponse(this.qualifiedName, containingFile.getProjectPath())

fun PsiFile.getProjectPath(): String? =
    virtualFile?.getProjectPath(this.project)

fun VirtualFile.getProjectPath(project: Project): String? {
    val projectDirectory = project.getProjectDirectory()
    // A file with no local path, such as an entry inside a jar, makes toNioPath fail, and the
    // failure becomes null.
    val nioPath = runCatching { toNioPath() }.getOrNull() ?: return null
    // With project /p, the file /p/src/A.kt gives "src/A.kt", and a file outside /p gives null.
    if (!nioPath.startsWith(projectDirectory)) return null
    return projectDirectory.relativize(nioPath).toString()
}

/**
 * Resolves a project-root-relative [pathInProject] against the project directory and normalizes it.
 * Fails if the resulting path lies outside the project directory.
 */
fun Project.resolveInProject(pathInProject: String): Path {
    val projectRoot = getProjectDirectory()
    // Normalizing collapses "..", so "../x" lands outside the root and fails the check below.
    val resolved = projectRoot.resolve(pathInProject).normalize()
    if (!resolved.startsWith(projectRoot.normalize())) {
        mcpFail("Path '$pathInProject' is outside the project directory.")
    }
    return resolved
}
