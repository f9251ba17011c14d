/*
 * Holds a repository attribute name and its nullability choice. The nested enum shows a caption in
 * lists, maps NotNull and Nullable to the project's preferred nullness annotation (NotSet gives
 * null), and offers a choice list that depends on the language.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.NullabilityUtils
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

open class BasicRepositoryAttribute(
    var attributeName: String = "",
    var nullability: Nullability = Nullability.NotSet) {

  enum class Nullability(val caption: String) {
    NotSet("-"), Nullable(EntityResourceBundle.message("nullable")), NotNull(EntityResourceBundle.message("notNull"));

    /**
     * Returns FQN of a preferred annotation or null if nullability is not set.
     */
    fun getPreferredAnnoFqn(
        project: Project,
        module: Module? = null
    ): String? = when (this) {
      NotNull -> NullabilityUtils.getPreferredNotNullAnnotation(project, module)
      Nullable -> NullabilityUtils.getPreferredNullableAnnotation(project, module)
      else -> null
    }

    /**
     * Anything that renders the enum by its string shows the caption, e.g. "-" for NotSet.
     */
    override fun toString(): String = caption

    companion object {

      /**
       * Java gets all three values including NotSet; any other language, or a null language, gets
       * only NotNull and Nullable.
       */
      fun getItems(language: Language?) =
          language?.run { if (this is JavaLanguage) javaItems else kotlinItems } ?: kotlinItems

      val javaItems
        get() = Nullability.entries

      val kotlinItems
        get() = listOf(NotNull, Nullable)
    }
  }

}
