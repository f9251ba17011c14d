/*
 * Generates a JDBC table class file from an IDE file template and then lets a language-specific
 * subclass add the id member to it. `create` copies the model's class name, package, parent FQN,
 * schema and table into the template properties. It asks the subclass for the template name
 * through `getTemplate` and creates the file. Then, in one write command on the file's first
 * class, it runs `initTableClass`, shortens references and reformats. `IdType` pairs id type names
 * with basic datatypes.
 */
package com.telsaria.ampsbb.jdbc

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.JdbcTableModel
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampjpb.util.reformat
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

/**
 * Subclasses supply the source language, the template name and the insertion of the id member; the
 * companion is a `HLanguageService.Provider` keyed on this class.
 */
abstract class JdbcTableCreator(val project: Project) : HLanguageService{

  companion object : HLanguageService.Provider<JdbcTableCreator>(JdbcTableCreator::class.java) {
    /**
     * Keys under which `create` stores model values in the template properties.
     */
    const val PARENT_FQN = "PARENT_FQN"
    const val SCHEMA = "SCHEMA"
    const val TABLE = "TABLE"
  }

  protected abstract val language: SourceLanguage

  abstract fun initTableClass(psiClass: PsiClass, model: JdbcTableModel)

  abstract fun getTemplate(model: JdbcTableModel): String

  fun create(model: JdbcTableModel, directory: PsiDirectory): PsiFile? {
    val templateManager = FileTemplateManager.getInstance(project)
    // With no `TemplateHelper` for the language, nothing is created and the result is null.
    val templateHelper = TemplateHelper.getInstance(project, language.language) ?: return null
    val props = templateManager.defaultProperties
    props.setProperty(FileTemplate.ATTRIBUTE_NAME, model.className)
    props.setProperty(FileTemplate.ATTRIBUTE_PACKAGE_NAME, model.packageName)
    // Null model values are stored as empty strings, since `java.util.Properties` rejects null
    // values.
    props.setProperty(PARENT_FQN, model.parentFqn ?: "")
    props.setProperty(SCHEMA, model.schema ?: "")
    props.setProperty(TABLE, model.table ?: "")
    val template = templateManager.getJ2eeTemplate(getTemplate(model))
    var createdClass = FileTemplateUtil.createFromTemplate(template, model.className, props, directory)
    val containingFile = createdClass.containingFile
    // If the generated file holds no class, the file is returned as the template produced it.
    val tableClass = containingFile.firstClass
    if (tableClass != null) {
      // PSI edits must run inside a write command. The id member is added before references are
      // shortened, so the fully qualified annotation names it introduces are shortened too.
      WriteCommandAction.runWriteCommandAction(project) {
        //добавить id свойство
        initTableClass(tableClass, model)
        //сократить ссылки
        templateHelper.shortenReferences(tableClass)
        tableClass.reformat()
      }
    }
    return containingFile
  }


  /**
   * `value` is the type's display name; all four constants carry a non-null datatype.
   */
  enum class IdType(val value: String, val datatype: Datatypes.BasicDatatype?) {
    STRING("String", Datatypes.BasicDatatype.String),
    UUID("UUID", Datatypes.BasicDatatype.UUID),
    LONG("Long", Datatypes.BasicDatatype.Long),
    INTEGER("Integer", Datatypes.BasicDatatype.Integer);

    companion object {
      /**
       * Returns the first constant whose datatype equals the argument, or null for any other
       * datatype.
       */
      fun getByDatatype(datatype: Datatypes.BasicDatatype): IdType? {
        return values().firstOrNull { datatype == it.datatype }
      }
    }
  }
}
