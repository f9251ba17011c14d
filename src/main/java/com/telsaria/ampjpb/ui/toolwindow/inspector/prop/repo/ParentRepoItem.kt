/*
 * Inspector property for choosing which repository a repository extends. The value shown is the
 * qualified name of the current parent. The options are the repositories found in the class's
 * resolve scope, ordered by simple class name, and a choice is handed to RepositoryUpdater. Each
 * option is drawn as its class name followed by its package in gray.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.RepositoryPsi
import com.telsaria.ampjpb.model.RepositoryUpdater
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class ParentRepoItem(repository: RepositoryPsi) :
        InspectorModelItem<RepositoryPsi, String>(repository.project, repository), OptionsTableItem<String> {

    override fun getName(): String {
        return EntityResourceBundle.message("parent")
    }

    override fun doGetValue(): String? {
        return model.parentRepositoryRefElement?.qualifiedName
    }

    override fun setValue_(value: String?) {
        // A null pick, or a model without a PSI class, changes nothing.
        if (value == null) return
        val repositoryPsiClass = model.psiElement ?: return
        RepositoryUpdater.getInstance(repositoryPsiClass)
                ?.updateRepositoryParent(model, value)
    }

    override fun getOptions(): LinkedHashSet<String> {
        val scope: GlobalSearchScope = model.psiClass.resolveScope
        val options = RepositorySearch.getInstance(project).getRepositories(scope, true)
                .mapNotNull { it.qualifiedName }
                .sortedBy { ClassUtil.extractClassName(it) }

        return LinkedHashSet(options)
    }

    override fun isCustomizeProcessTableRender(): Boolean {
        return true
    }

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        // Generic arguments after "<" are cut off before the class name is taken. For example,
        // "com.example.UserRepository" is drawn as "UserRepository" in regular text, then "
        // com.example" in gray.
        val className = ClassUtil.extractClassName(value.substringBefore("<"))
        // 1. class name
        coloredComponent.append(className, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        // 2. package name
        coloredComponent.append(
                " " + ClassUtil.extractPackageName(value),
                SimpleTextAttributes.GRAY_ATTRIBUTES
        )
    }
}
