/*
 * Lists the places where entities can be searched for a diff and turns each choice into a
 * GlobalSearchScope. Five choices are singletons. SelectedEntities is a class whose scope is built
 * only from its own customScopeFiles list.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore

/**
 * id defaults to the localized presentation text, so findById compares against that message text.
 */
sealed class DiffScope(val presentation: String, val id: String = presentation) {
    /**
     * Only the SelectedEntities branch reads this list, so it must be filled on that instance
     * before toSearchScope is called.
     */
    var customScopeFiles: List<VirtualFile> = emptyList()

    override fun toString() = presentation

    object Project : DiffScope(EntityResourceBundle.message("diff.scope.project"))
    object ProjectAndTests : DiffScope(EntityResourceBundle.message("diff.scope.project.and.tests"))
    object TestOnly : DiffScope(EntityResourceBundle.message("diff.scope.test"))
    object ProjectAndLibraries : DiffScope(EntityResourceBundle.message("diff.scope.project.and.libraries"))
    object AllPlaces : DiffScope(EntityResourceBundle.message("diff.scope.all.places"))
    class SelectedEntities : DiffScope(EntityResourceBundle.message("diff.scope.selected.entities"))

    fun toSearchScope(project: com.intellij.openapi.project.Project): GlobalSearchScope {
        return when(this) {
            Project -> GlobalSearchScopesCore.projectProductionScope(project)
            ProjectAndTests -> GlobalSearchScope.projectScope(project)
            TestOnly -> GlobalSearchScopesCore.projectTestScope(project)
            // Everything visible to the project minus the test sources, which means production
            // code plus libraries.
            ProjectAndLibraries -> {
                val allScope = GlobalSearchScope.allScope(project)
                val testScope = GlobalSearchScopesCore.projectTestScope(project)
                allScope.intersectWith(GlobalSearchScope.notScope(testScope))
            }
            AllPlaces -> GlobalSearchScope.allScope(project)
            is SelectedEntities -> GlobalSearchScope.filesScope(project, customScopeFiles)
        }
    }

    companion object {
        /**
         * Returns null for a null or unknown id. A SelectedEntities match is a fresh instance with
         * an empty file list.
         */
        fun findById(id: String?): DiffScope? = values().find { it.id == id }

        fun values(): Array<DiffScope> {
            // Each call creates a new SelectedEntities, so its file list is never shared between
            // calls.
            return arrayOf(AllPlaces, Project, ProjectAndLibraries, ProjectAndTests, TestOnly, SelectedEntities())
        }
    }
}
