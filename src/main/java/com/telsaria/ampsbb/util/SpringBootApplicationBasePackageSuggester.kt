/*
 * Suggests a base package for a source root: the package of the first Spring Boot application
 * class found in that root's directory scope, or null when there is none.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.util.BasePackageSuggester
import com.telsaria.ampintellij.util.getDirectoryScope
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiDirectory

class SpringBootApplicationBasePackageSuggester : BasePackageSuggester {

    override fun suggestBasePackage(sourceRoot: PsiDirectory): String? {
        val pc = BeanSearch.getInstance(sourceRoot.project)
            .querySpringBootApplications(sourceRoot.getDirectoryScope())
            .firstOrNull()
            ?: return null

        return pc.getPackage()
    }
}
