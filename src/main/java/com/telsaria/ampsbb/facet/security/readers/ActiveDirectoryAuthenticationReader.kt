/*
 * Finds the first bean in the module whose class inherits Spring Security's
 * ActiveDirectoryLdapAuthenticationProvider and whose init method is declared in the given
 * configuration class, and turns it into a model that points at that init method. readModel passes
 * the class's source PSI to the companion lookup, which returns null when there is no source
 * element or no matching bean.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.facet.security.dialog.providers.ModelReader
import com.telsaria.ampsbb.security.userstorage.ActiveDirectoryAuthenticationModel
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UClass

class ActiveDirectoryAuthenticationReader(val project: Project) : ModelReader<ActiveDirectoryAuthenticationModel> {

    companion object {
        private fun activeDirectoryAuthenticationModel(sourcePsi: PsiElement?, module: Module): ActiveDirectoryAuthenticationModel? {
            sourcePsi ?: return null
            // The scan runs inside cachedValue on the source element, keyed by this reader's
            // class.
            return sourcePsi.cachedValue(ActiveDirectoryAuthenticationReader::class.java) {
                BeanSearch.getInstance(sourcePsi.project)
                        .queryBeanMethods(module.moduleScope)
                        .firstOrNull { beanInfo ->
                            InheritanceUtil.isInheritor(beanInfo.beanClass, "org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider") &&
                                    (beanInfo.initMethod?.containingClass == sourcePsi)
                        }
                        ?.let { beanInfo ->
                            val model = ActiveDirectoryAuthenticationModel()
                            // The model points at the bean's init method rather than at the
                            // configuration class.
                            model.psiElement = beanInfo.initMethod
                            model
                        }
            }
        }
    }

    override fun readModel(module: Module, configurationClass: UClass?): ActiveDirectoryAuthenticationModel? {
        return activeDirectoryAuthenticationModel(configurationClass?.sourcePsi, module)
    }

    /**
     * A module named app gives "app." followed by this class's canonical name, so each reader has
     * one key per module.
     */
    override fun cacheKey(module: Module): String {
        return "${module.name}.${this.javaClass.canonicalName}"
    }
}
