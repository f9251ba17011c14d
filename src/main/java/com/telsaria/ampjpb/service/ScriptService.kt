/*
 * Evaluates a Groovy script against a project class by gathering that class's source and what it
 * references, then running it all in a JSR-223 Groovy engine. Dependencies walks references from
 * the starting class. Classes the plugin's class loader can load, and classes inside a library,
 * become imports, while other project classes have their source inlined. Project-level libraries
 * supply jar URLs to a class loader whose parent is the plugin's loader. Collection must finish
 * before the loader and the script text are built, since both read the same Dependencies.
 */
package com.telsaria.ampjpb.service

import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.util.PsiTreeUtil

import groovy.lang.GroovyClassLoader

import java.io.File
import java.net.URLClassLoader
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import org.codehaus.groovy.jsr223.GroovyScriptEngineImpl

@Service(Service.Level.PROJECT)
class ScriptService(
    val project: Project
) {
    companion object {
        fun getInstance(project: Project): ScriptService = project.service<ScriptService>()
    }

    private val searchHelper = SearchHelper.getInstance(project)

    /**
     * Returns the value of the script's last expression, and errors from eval propagate to the
     * caller.
     */
    fun evaluateScript(psiClass: PsiClass, scriptText: String): Any {
        val dependencies = Dependencies()
        dependencies.collectForClass(psiClass)

        val classLoader = createClassLoader(dependencies)
        val fullScript = createFullScript(dependencies, scriptText)

        val engine = GroovyScriptEngineImpl(GroovyClassLoader(classLoader))

        return engine.eval(fullScript)
    }

    private fun createClassLoader(dependencies: Dependencies): ClassLoader {
        // Only the first CLASSES root of each library is used. A library whose root is not inside
        // a jar gets null from getVirtualFileForJar and is left out.
        val libraryUrls = dependencies.libraries.mapNotNull { library ->
            val virtualFile = library.getFiles(OrderRootType.CLASSES).firstOrNull()?.let { VfsUtil.getVirtualFileForJar(it) }
            virtualFile?.presentableUrl?.let { File(it).toURI().toURL() }
        }.toTypedArray()

        return URLClassLoader(
            libraryUrls,
            ScriptService::class.java.classLoader
        )
    }

    private fun createFullScript(dependencies: Dependencies, userScript: String): String {
        // Imports come first, then the inlined sources in reverse discovery order. The starting
        // class was registered first, so it ends up last, just before the user script.
        return """
            ${dependencies.libraryClassFqns.joinToString("\n") { "import $it;" }}
            ${dependencies.projectClasses.entries.reversed().joinToString("\n\n") { it.value }}
            
            $userScript
        """.trimIndent()
    }

    /**
     * Declared inner so it can reach project and searchHelper. The linked collections keep
     * insertion order, which createFullScript relies on.
     */
    private inner class Dependencies(
        val projectClasses: MutableMap<String, String> = LinkedHashMap(),
        val libraryClassFqns: MutableSet<String> = LinkedHashSet(),
        val libraries: MutableSet<Library> = LinkedHashSet()
    ) {
        /**
         * Classes visible here are imported but not inlined, since the script engine already
         * sees them.
         */
        private val parentClassLoader = Dependencies::class.java.classLoader


        fun collectForClass(psiClass: PsiClass) {
            walkThroughProjectClass(psiClass)

            // Every library in the project-level table is added, whether or not a walked class
            // references it.
            val transitiveLibraries = LibraryTablesRegistrar.getInstance()
                .getLibraryTable(project)
                .libraries
            libraries.addAll(transitiveLibraries)
        }

        private fun walkThroughProjectClass(psiClass: PsiClass) {
            val fqn = psiClass.qualifiedName ?: return
            // The class is registered before its references are walked, so a cycle between project
            // classes stops at this check.
            if (projectClasses.containsKey(fqn)) return else projectClasses[fqn] = psiClass.text

            val referenceQueue = ArrayDeque(
                PsiTreeUtil.findChildrenOfType(psiClass, PsiJavaCodeReferenceElement::class.java)
            )
            while (true) {
                val reference = referenceQueue.removeFirstOrNull() ?: break

                val referenceFqn = reference.qualifiedName!!

                if (isProcessed(referenceFqn)) continue
                // This check runs before resolving: a name the plugin loader already knows is
                // imported and never inlined.
                if (isClassInParentClassLoader(referenceFqn)) {
                    libraryClassFqns.add(referenceFqn)
                    continue
                }

                // References that do not resolve, or that resolve to something other than a class,
                // such as a package, are skipped.
                val referenceClass = reference.resolve() as? PsiClass ?: continue

                val library = searchHelper.findLibraryContainingFile(referenceClass.containingFile.virtualFile)
                // A class outside every library is project source and is inlined recursively,
                // while a library class is only imported and reached through the jar URLs.
                if (library == null) {
                    walkThroughProjectClass(referenceClass)
                } else {
                    libraryClassFqns.add(referenceFqn)
                }
            }
        }

        private fun isProcessed(fqn: String) = projectClasses.containsKey(fqn) || libraryClassFqns.contains(fqn)

        private fun isClassInParentClassLoader(fqn: String) = try {
            parentClassLoader.loadClass(fqn)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
