/*
 * Class browser for an EditorTextField that confines both the class chooser and the lookup of
 * typed names to the GlobalSearchScope given at construction. getFilter accepts every class but
 * reports that scope, and findClass resolves names in the same scope, so picked and typed classes
 * come from one set.
 */
package com.telsaria.ampintellij.ui.component

import com.intellij.execution.ui.ClassBrowser
import com.intellij.ide.util.ClassFilter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.EditorTextField

class EditorTextFieldClassBrowser(
    project: Project,
    @NlsContexts.DialogTitle title: String,
    private val scope: GlobalSearchScope
) : ClassBrowser<EditorTextField>(project, title) {

    /**
     * isAccepted returns true for every class, including null, so the scope alone narrows the
     * chooser.
     */
    override fun getFilter(): ClassFilter.ClassFilterWithScope {
        return object : ClassFilter.ClassFilterWithScope {
            override fun isAccepted(aClass: PsiClass?) = true
            override fun getScope() = this@EditorTextFieldClassBrowser.scope
        }
    }

    /**
     * Returns null when no class with this fully qualified name exists inside the scope.
     */
    override fun findClass(className: String): PsiClass? {
        return JavaPsiFacade.getInstance(project).findClass(className, scope)
    }
}
