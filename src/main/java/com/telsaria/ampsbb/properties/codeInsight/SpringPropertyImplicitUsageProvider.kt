/*
 * Marks every property in a configuration property file as implicitly used, so unused-property
 * inspections skip them; properties in other files get no such mark.
 */
package com.telsaria.ampsbb.properties.codeInsight

import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.lang.properties.codeInspection.unused.ImplicitPropertyUsageProvider
import com.intellij.lang.properties.psi.Property

class SpringPropertyImplicitUsageProvider : ImplicitPropertyUsageProvider {
    override fun isUsed(property: Property) =
        SpringUtil.isConfigurationPropertyFile(property.propertiesFile.containingFile)
}
