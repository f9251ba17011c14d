/*
 * Creates a Kotlin configuration class from an IDE file template under a given source root. The
 * fully qualified name is split into package and short name: the package selects or creates the
 * target directory, and both parts fill the template's NAME and PACKAGE_NAME properties.
 */
package com.telsaria.ampsbb.bean

import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampsbb.service.ConfigurationCreator
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import org.jetbrains.kotlin.psi.KtFile
import java.util.Properties

class KotlinConfigurationCreator : ConfigurationCreator {

    companion object {
        private const val CONFIGURATION_BEAN_TEMPLATE_KOTLIN = "com.telsaria.ampsbb.SpringConfiguration.kt"
    }

    override fun createConfigurationClass(sourceRoot: PsiDirectory, configurationFqn: String, templateNameWithoutExt: String?): PsiClass? {
        val project = sourceRoot.project
        // A null or empty template name falls back to the default template; otherwise ".kt" is
        // appended, so "MyConfig" looks up "MyConfig.kt".
        val template = FileTemplateManager.getInstance(project)
                .getJ2eeTemplate(if (templateNameWithoutExt.isNullOrEmpty()) CONFIGURATION_BEAN_TEMPLATE_KOTLIN else "$templateNameWithoutExt.kt")

        val packageName = StringUtil.getPackageName(configurationFqn)
        val directory = DirectoryUtil.findOrCreatePackageDirectory(sourceRoot, packageName)

        val props = Properties()
        props.setProperty("NAME", StringUtil.getShortName(configurationFqn))
        props.setProperty("PACKAGE_NAME", StringUtil.getPackageName(configurationFqn))
        // For "com.example.AppConfig" this writes a file named AppConfig plus the template's
        // extension into the com.example directory. The cast requires the template to produce a
        // Kotlin file.
        val file = FileTemplateUtil.
                createFromTemplate(template, "${StringUtil.getShortName(configurationFqn)}.${template.extension}", props, directory) as KtFile
        // The class returned is the first class of the new file.
        return file.firstClass
    }

}
