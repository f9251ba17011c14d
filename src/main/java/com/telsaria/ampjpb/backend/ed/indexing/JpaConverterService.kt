/*
 * Finds the project's converters by reading a file index with Boolean keys; subclasses name the
 * index. getConverters gathers the files under the requested keys and turns every class in them
 * into a JpaConverterModel. The public methods then filter that list by attribute type. Nothing is
 * cached, so every call reads the index and the PSI again.
 */
package com.telsaria.ampjpb.backend.ed.indexing

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID

/**
 * Finds the project's JPA converters through the converter file index (keyed by autoApply).
 */
abstract class JpaConverterService(val project: Project) {

    /**
     * getConverters asks this index for key true alone, or for both true and false.
     */
    abstract fun getIndexName(): ID<Boolean, Void?>

    /** The converters whose attribute type is [type]; with [autoApplyOnly] only the auto-applied ones. */
    open fun getConvertersForEntityType(type: String, context: PsiClass, autoApplyOnly: Boolean = false): List<JpaConverterModel> =
        getConverters(autoApplyOnly).filter { it.javaTypeFqn == type }

    /**
     * This is getConvertersForEntityType with autoApplyOnly set. The type must equal javaTypeFqn
     * exactly as canonical text, so "java.util.List<java.lang.String>" does not match
     * "java.util.List".
     */
    fun getAutoApplyConvertersForEntityType(type: String, context: PsiClass): List<JpaConverterModel> =
        getConvertersForEntityType(type, context, true)

    /**
     * Searches all scope, libraries included, unlike getConverters, which stays in project scope.
     * Gives null when no class has that name or the class is not a converter.
     */
    fun getModelFromFqn(fqn: String): JpaConverterModel? =
        JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project))
            ?.let { JpaConverterModel.getInstance(it) }

    private fun getConverters(autoApplyOnly: Boolean): List<JpaConverterModel> {
        val index = FileBasedIndex.getInstance()
        val scope = GlobalSearchScope.projectScope(project)
        // The filter below checks autoApply on each model again. This is needed because every
        // class in a matched file becomes a model, not only the one the key was recorded for.
        val keys = if (autoApplyOnly) listOf(true) else listOf(true, false)
        val psiManager = PsiManager.getInstance(project)
        // distinct drops a file listed under both keys, so its converters are not returned twice.
        // Files that are not PsiClassOwner are skipped.
        return keys.asSequence()
            .flatMap { index.getContainingFiles(getIndexName(), it, scope) }
            .distinct()
            .mapNotNull { psiManager.findFile(it) as? PsiClassOwner }
            .flatMap { it.classes.asSequence() }
            .mapNotNull { JpaConverterModel.getInstance(it) }
            .filter { !autoApplyOnly || it.autoApply }
            .toList()
    }

    companion object {
        /**
         * The instance is whatever subclass the project's service container has registered for
         * this abstract type.
         */
        @JvmStatic
        fun getInstance(project: Project): JpaConverterService = project.getService(JpaConverterService::class.java)
    }
}
