/*
 * Picks the search scope for configuration-property completion and returns every property found in
 * it. Files explicitly marked as configuration property files search allScope, which takes in all
 * project and library files. Other configuration property files use the caret's resolve scope,
 * unless HProjectUtils.hasUltimateSubscription() is true, in which case the list is empty. Every
 * other file also gets an empty list.
 */
package com.telsaria.ampsbb.properties.codeInsight

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.properties.configuration.ConfigurationProperty
import com.telsaria.ampsbb.properties.configuration.SpringConfigurationPropertiesSearch
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.psi.search.GlobalSearchScope

object ApplicationConfigFileCompletionUtils {

    fun findAvailableProperties(parameters: CompletionParameters): List<ConfigurationProperty> {
        val searchScope = if (SpringUtil.isMarkedAsConfigurationPropertyFile(parameters.originalFile)) {
            GlobalSearchScope.allScope(parameters.position.project)
        } else if (SpringUtil.isConfigurationPropertyFile(parameters.originalFile)) {
            if (HProjectUtils.hasUltimateSubscription()) {
                return emptyList()
            }
            parameters.position.resolveScope
        } else {
            return emptyList()
        }

        return SpringConfigurationPropertiesSearch.getInstance(parameters.position.project)
            .getAllProperties(searchScope)
    }
}
