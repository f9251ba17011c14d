/*
 * Creates a configuration class from a file template, using the given template name or a default
 * one. The fully qualified name is split into package and short name, the package directory is
 * found or created under the source root, and the file is generated there.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.util.DirectoryUtil
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import java.util.Properties

class JavaConfigurationCreator : ConfigurationCreator {

    companion object {
        private const val CONFIGURATION_BEAN_TEMPLATE_JAVA = "com.telsaria.ampsbb.SpringConfiguration.java"
    }

    override fun createConfigurationClass(sourceRoot: PsiDirectory, configurationFqn: String, templateNameWithoutExt: String?): PsiClass? {
        val project = sourceRoot.project

        // A null or empty name selects the default; "MyConfig" becomes "MyConfig.java".
        val templateName =
                if (templateNameWithoutExt.isNullOrEmpty()) CONFIGURATION_BEAN_TEMPLATE_JAVA
                else templateNameWithoutExt + ".java"
        val template = FileTemplateManager.getInstance(project).getJ2eeTemplate(templateName)
        // For "a.b.AppConfig" the package is "a.b" and the short name "AppConfig".
        val packageName = StringUtil.getPackageName(configurationFqn)
        val directory = DirectoryUtil.findOrCreatePackageDirectory(sourceRoot, packageName)

        val properties = Properties()
        properties["NAME"] = StringUtil.getShortName(configurationFqn)
        properties["PACKAGE_NAME"] = StringUtil.getPackageName(configurationFqn)

        val element = FileTemplateUtil.createFromTemplate(template,
                StringUtil.getShortName(configurationFqn) + "." + template.extension, properties, directory)

        // Returns null when the generated element is not a class.
        return element as? PsiClass
    }
}
