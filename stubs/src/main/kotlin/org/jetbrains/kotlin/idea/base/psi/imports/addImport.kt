// Stand-in for the Kotlin plug-in's addImport: adds an import line to a Kotlin file.
package org.jetbrains.kotlin.idea.base.psi.imports

import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.KtNodeTypes
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.psi.KtElementImpl
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtImportDirective
import org.jetbrains.kotlin.psi.KtImportList
import org.jetbrains.kotlin.resolve.ImportPath

/** Adds the import after the last one (or after the package line), unless the file has it already. */
fun KtFile.addImport(fqName: FqName, allUnder: Boolean = false, alias: Name? = null, project: Project = this.project): KtImportDirective {
    val path = ImportPath(fqName, allUnder, alias)
    importDirectives.firstOrNull { it.importPath == path }?.let { return it }
    val list = importList ?: run {
        val created = KtElementImpl.node(KtNodeTypes.IMPORT_LIST)
        val anchor = packageDirective
        (if (anchor != null) addAfter(created, anchor) else addBefore(created, firstChild)) as KtImportList
    }
    val directive = KtImportDirective.of(project, path)
    // Always appended last; the plug-in places the import in sorted order among the others.
    val added = list.add(directive) as KtImportDirective
    list.addBefore(KtElementImpl.leaf(KtTokens.WHITE_SPACE, "\n"), added)
    return added
}
