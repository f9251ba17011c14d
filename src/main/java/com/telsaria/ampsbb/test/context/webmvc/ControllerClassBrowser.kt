/*
 * Lets the user pick a controller class within one module. The chooser filter and findClass both
 * search the module scope with tests excluded (the false argument), so picking and resolving by
 * name cover the same classes.
 */
package com.telsaria.ampsbb.test.context.webmvc

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.execution.ui.ClassBrowser
import com.intellij.ide.util.ClassFilter
import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.EditorTextField

class ControllerClassBrowser(
    val module: Module
) : ClassBrowser<EditorTextField>(module.project, EntityResourceBundle.message("choose.class")) {

    override fun getFilter(): ClassFilter.ClassFilterWithScope = object : ClassFilter.ClassFilterWithScope {
        // Only classes that BeanSearch reports as controllers are offered in the chooser.
        override fun isAccepted(aClass: PsiClass): Boolean = BeanSearch.isController(aClass)
        override fun getScope(): GlobalSearchScope = module.getModuleScope(false)
    }

    /**
     * A null name returns null without searching; any other name that lies outside the module's
     * non-test scope also resolves to null.
     */
    override fun findClass(className: String?): PsiClass? =
        if (className == null)
            null
        else JavaPsiFacade
            .getInstance(project)
            .findClass(className, module.getModuleScope(false))
}
