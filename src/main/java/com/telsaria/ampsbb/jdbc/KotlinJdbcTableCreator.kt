/*
 * Kotlin version of the table creator. It picks the data-class template when the model is a record
 * and the plain one otherwise. It then adds an id property annotated with Spring Data `@Id` and
 * `@Column`: a primary-constructor parameter for data classes, a class field for the rest.
 */
package com.telsaria.ampsbb.jdbc

import com.telsaria.ampintellij.util.orIfEmpty
import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.model.JdbcTableModel
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.psi.KtPsiFactory

class KotlinJdbcTableCreator(project: Project) : JdbcTableCreator(project) {

  override val language: SourceLanguage = SourceLanguage.KOTLIN

  override fun initTableClass(psiClass: PsiClass, model: JdbcTableModel) {
    // The class is left untouched when there is no helper or the model has no id attribute.
    val templateHelper = TemplateHelper.getInstance(psiClass) ?: return
    val idAttribute = model.idAttribute ?: return
    // Example: an empty name and no column give `var id: Any? = null`, annotated with
    // `Column("id")`.
    val idAttrName = idAttribute.name.orIfEmpty("id")
    // The type's FQN is converted to its Kotlin form; a missing type or a null conversion falls
    // back to `Any`.
    val idAttrType = idAttribute.type?.fqn
            ?.let { it.convertJavaTypeToKotlinTypeIfNeeded(project) }
            ?: "Any"

    val fieldText = "var $idAttrName: $idAttrType? = null"
    val kotlinOrigin = (psiClass as? KtLightClass)?.kotlinOrigin
    // A class not backed by Kotlin source counts as not a data class.
    val isData = kotlinOrigin?.isData() ?: false
    val column = idAttribute.column ?: idAttrName
    val annotations = listOf("@org.springframework.data.annotation.Id",
            "@org.springframework.data.relational.core.mapping.Column(\"$column\")")
            .joinToString(if (isData) " " else "\n")

    if (kotlinOrigin != null && isData) {
      KtPsiFactory(project, false).createParameter("$annotations $fieldText")
              .let { kotlinOrigin.primaryConstructorParameterList?.addParameter(it) }
    } else {
      templateHelper.createFieldFromText("""$annotations
$fieldText""".trim(), psiClass)
              .let { templateHelper.addFieldToClass(psiClass, it) }
    }
  }

  /**
   * These names must match the J2EE templates that `create` loads through `getJ2eeTemplate`.
   */
  override fun getTemplate(model: JdbcTableModel) = if (model.isRecord) {
    "com.telsaria.ampsbb.JdbcTableData.kt"
  } else "com.telsaria.ampsbb.JdbcTable.kt"
}
