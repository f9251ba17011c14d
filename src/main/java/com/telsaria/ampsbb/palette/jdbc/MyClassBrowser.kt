/*
 * Puts a class browser on a JDBC editor type field, so the user can pick a class by a tree dialog
 * or by typing its name. The search scope is worked out once, at construction, from the package of
 * the given directory. Class lookup, the dialog's filter and the preselected class all use that
 * scope. Classes are offered only when the field's visibility checker reports them as visible.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.execution.ui.ClassBrowser
import com.intellij.ide.util.ClassFilter
import com.intellij.ide.util.TreeClassChooser
import com.intellij.ide.util.TreeJavaClassChooserDialog
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.EditorTextField

class MyClassBrowser(
    project: Project,
    directory: PsiDirectory,
    val field: JdbcEditorTypeField
) : ClassBrowser<EditorTextField>(project, EntityResourceBundle.message("choose.class")) {

    /**
     * Decides which classes the filter accepts.
     */
    val visibilityChecker = JdbcEditorTypeField.TypeVisibilityChecker()

    // Scope of the directory's package, or the whole project if it has none
    val searchScope: GlobalSearchScope =
        ReadAction.compute<GlobalSearchScope, RuntimeException> {
            // Resolving the directory's package reads PSI, so it runs inside the read action.
            val pp = JavaDirectoryService.getInstance().getPackage(directory)
            pp?.resolveScope ?: GlobalSearchScope.allScope(project)
        }

    init {
        // Ties the browser to the field, so the class name is read from and written to it.
        setTextAccessor(field)
    }

    override fun getFilter(): ClassFilter.ClassFilterWithScope = object : ClassFilter.ClassFilterWithScope {
        override fun getScope() = searchScope

        // Any result other than VISIBLE rejects the class, so it never appears in the chooser.
        override fun isAccepted(aClass: PsiClass): Boolean {
            return visibilityChecker.isDeclarationVisible(aClass, null) ==
                    JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
        }
    }

    /**
     * A null or blank name gives null without a lookup; otherwise the name is resolved only within
     * searchScope, so a class outside the package scope is not found.
     */
    override fun findClass(className: String?): PsiClass? {
        return if (className.isNullOrBlank()) {
            null
        } else JavaPsiFacade.getInstance(project).findClass(className, searchScope)
    }

    /**
     * The dialog starts with the class named by the field's current text selected, or with none
     * when findClass returns null.
     */
    override fun createClassChooser(classFilter: ClassFilter.ClassFilterWithScope?): TreeClassChooser {
        return TreeJavaClassChooserDialog(
                EntityResourceBundle.message("choose.class"),
                project,
                searchScope,
                classFilter,
                null,
                findClass(field.text),
                false
        )
    }
}
