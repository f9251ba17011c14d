/*
 * Links Kubernetes YAML resources to the Spring application module they deploy. It supplies that
 * module's environment variables and resolves an environment variable name to the Spring
 * properties that use it. Both entry points first resolve the module, either through a Helm chart
 * name match or through the file's own module. Only an application main module is accepted.
 * Matches come back as lightweight synthetic PSI elements that are wrapped around each property's
 * PSI element.
 */
package com.telsaria.ampsbb.kubernetes

import com.telsaria.ampintellij.kubernetes.KubernetesEnvironmentProvider
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.matchesModuleName
import com.telsaria.ampintellij.module.HModuleManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.bean.navigation.navigate
import com.telsaria.ampsbb.docker.DockerEnvironmentUtil
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.EnvironmentUtil
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntheticElement
import com.intellij.psi.impl.RenameableFakePsiElement
import com.intellij.psi.util.PsiUtilCore
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import javax.swing.Icon

class SpringKubernetesEnvironmentProvider : KubernetesEnvironmentProvider {

    override fun getEnvironmentVariables(resourcePsi: YAMLDocument): Map<String, String> {
        val module = resolveApplicationModule(resourcePsi)

        // Null values become empty strings, and an unresolved module yields an empty map.
        return module?.run { DockerEnvironmentUtil.getEnvironmentVariables(module).mapValues { it.value.orEmpty() } } ?: emptyMap()
    }

    override fun getEnvironmentNameReferences(name: String, psi: YAMLKeyValue): List<PsiElement> {
        val module = resolveApplicationModule(psi) ?: return emptyList()
        val project = module.project

        // Gathers the properties of every source the module loads, so a key declared in several
        // files can match once per declaration.
        val allDeclaredProperties = SpringPropertiesConfiguration.getInstance(project)
                .loadPropertySourcesFromModule(module)
                .flatMap(PropertySource::properties)

        // Properties whose key maps to the variable name, and properties whose value refers to the variable
        val matchedProperties = allDeclaredProperties
                .filter { EnvironmentUtil.toEnvironmentVariableName(it.key) == name }
                .map { ConfigurationPropertyReferenceElement(it) }
        // A property can appear in both lists when its key converts to the name and its value also
        // refers to it.
        val matchedEnv = allDeclaredProperties
                .filter { EnvironmentUtil.extractEnvironmentVariables(it.value).containsKey(name) }
                .map { EnvironmentNameReferenceElement(name, it) }

        return matchedProperties + matchedEnv
    }

    /**
     * Prefers the application module whose name the enclosing Helm chart matches, then falls back
     * to the module that owns the element. The result is mapped to its main module and returned
     * only if that main module is an application module; otherwise the result is null.
     */
    private fun resolveApplicationModule(resourcePsi: PsiElement): Module? {
        val project = resourcePsi.project
        val appModules = ModuleProvider.getInstance(project)
                .applicationModules
        val chart = HelmChartPsi.containingPsiElement(resourcePsi)
        var module: Module? = null

        if (chart != null) {
            module = appModules.firstOrNull { chart.matchesModuleName(it.name) }
        }
        // Also reached when a chart exists but no application module name matches it.
        if (module == null) {
            module = resourcePsi.module()
        }

        module?.also {
            val mainModule = HModuleManager.getInstance(project).getHModule(it).mainModule

            if (appModules.contains(mainModule)) {
                return mainModule
            }
        }

        return null
    }

    /**
     * Stands for a whole property entry. Its name is the property key, and its offset, range and
     * navigation are all delegated to the property's PSI element.
     */
    class ConfigurationPropertyReferenceElement(private val property: SpringProperty) :
            RenameableFakePsiElement(property.psiElement), SyntheticElement {

        override fun getName(): String {
            return property.key
        }

        override fun getTextOffset(): Int {
            return parent.textOffset
        }

        override fun getTextRange(): TextRange {
            return parent.textRange
        }

        override fun navigate(requestFocus: Boolean) {
            parent.navigate(requestFocus)
        }

        override fun getTypeName(): String {
            return "Application Property" // TODO translate
        }

        override fun getIcon(): Icon? {
            return null
        }
    }

    /**
     * Stands for one occurrence of the variable name inside a property's PSI text.
     */
    class EnvironmentNameReferenceElement(
            private val name: String,
            private val property: SpringProperty
    ) : RenameableFakePsiElement(property.psiElement), SyntheticElement {

        override fun getName(): String {
            return name
        }

        override fun getTextOffset(): Int {
            // Points at the first occurrence of the name; for example, a parent at offset 100
            // holding the name at index 7 gives offset 107.
            return parent.textOffset + parent.text.indexOf(name)
        }

        override fun getTextRange(): TextRange {
            return TextRange.from(textOffset, name.length)
        }

        override fun navigate(requestFocus: Boolean) {
            // Opens the parent's file at the name's offset, and does nothing when the parent has
            // no virtual file.
            PsiUtilCore.getVirtualFile(parent)?.also {
                PsiNavigationSupport.getInstance()
                        .createNavigatable(project, it, textOffset)
                        .navigate(requestFocus)
            }
        }

        override fun getTypeName(): String {
            return "Environment Variable" // TODO translate
        }

        override fun getIcon(): Icon? {
            return null
        }
    }
}
