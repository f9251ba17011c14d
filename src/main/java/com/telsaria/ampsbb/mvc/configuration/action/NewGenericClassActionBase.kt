/*
 * Specializes MvcActionBase for classes that take a generic type. The model starts with
 * java.lang.Object as that type. The type picker searches only the model's source roots, or all
 * project and library classes when none resolve.
 */
package com.telsaria.ampsbb.mvc.configuration.action

import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.ui.ClassEditorView
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

abstract class NewGenericClassActionBase(
    private val label: String
) : MvcActionBase<ClassWithGenericEditor.Model>() {

  /**
   * Each subclass gets its own stored dialog size; qualifiedName is null for local or anonymous
   * classes.
   */
  override val dimensionServiceKey: String? = this::class.qualifiedName

  override fun initModel(e: AnActionEvent, project: Project): ClassWithGenericEditor.Model {
    val model = ClassWithGenericEditor.Model("java.lang.Object")
    model.setUp(e)
    return model
  }


  override fun createView(model: ClassWithGenericEditor.Model, project: Project): ClassEditorView<ClassWithGenericEditor.Model> {
    // Unions the resolve scopes of the source roots that map to a directory; roots A and B give A
    // union B, and no roots give null.
    val sourceRootsScope = model.sourceRoots
      .mapNotNull { it.toPsiDir(project) }
      .map { it.resolveScope }
      .takeIf { it.isNotEmpty() }
      ?.reduce { acc, scope -> acc.union(scope) }

    // The qualified name also keys the recent packages, with empty as the fallback.
    return ClassWithGenericEditor(project, model, label, this::class.qualifiedName ?: "", sourceRootsScope ?: GlobalSearchScope.allScope(project))
  }
}
