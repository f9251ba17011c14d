/*
 * Generates a Hibernate custom type from file templates in two steps: first a descriptor class
 * named after the type name, then the main type class, whose template gets that descriptor's
 * qualified name and an SQL descriptor looked up in HibernateCustomTypeRegistry. Both steps share
 * one Properties object. generateType fills in the package, entity type, type name and
 * parametrized flag, generateDescriptor sets NAME, and generateType then overwrites NAME before
 * creating the main class. Each created class has its references shortened and imports optimized
 * inside a write command, and exceptions are posted as an ExceptionEvent.
 */
package com.telsaria.ampjpb.action.creation.customType

import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.util.Properties

@Service(Service.Level.PROJECT)
class HibernateCustomTypeGenerator(val project: Project) {

  /**
   * Keys and fixed values written into the template Properties, which the templates read by these
   * names.
   */
  companion object {
    const val SQL_TYPE_DESCRIPTOR_FQN = "org.hibernate.type.descriptor.sql.SqlTypeDescriptor"
    const val TYPE_FQN = "TYPE"
    const val TYPE_NAME = "TYPE_NAME"
    const val TYPE_SUFFIX = "Type"
    const val PARAMETRIZED = "PARAMETRIZED"
    const val JAVA_TYPE_DESCRIPTOR = "JAVA_TYPE_DESCRIPTOR"
    const val SQL_TYPE_DESCRIPTOR = "SQL_DESCRIPTOR"
    const val CONSTANT_INSTANCE = "CONSTANT_INSTANCE"

    fun getInstance(project: Project): HibernateCustomTypeGenerator = project.service()
  }

  /**
   * Returns the main type class followed by its descriptor class. Returns an empty list if the
   * descriptor is not created, no SQL descriptor is found, or creating the main class throws.
   */
  fun generateType(creationInfo: CustomTypeCreationInfo) : List<PsiClass> {
    val templateManager = FileTemplateManager.getInstance(project)
    val templateHelper = TemplateHelper.getInstance(project, creationInfo.language.language)
    val props = templateManager.defaultProperties
    val creationPackage = JavaDirectoryService.getInstance().getPackage(creationInfo.directory)
    // Only a trailing "Type" is removed, so "AddressType" gives "Address" and a descriptor named
    // "AddressDescriptor", while "Address" stays unchanged.
    val typeName = getTypeName(creationInfo.className)
    val sqlTypeRegistry = HibernateCustomTypeRegistry.getInstance(project)

    // A directory outside any package yields an empty package name.
    props.setProperty("PACKAGE_NAME", creationPackage?.qualifiedName ?: "")
    props.setProperty(TYPE_FQN, templateHelper?.convertType(creationInfo.entityTypeFqn, project))
    props.setProperty(TYPE_NAME, typeName)
    props.setProperty(PARAMETRIZED, creationInfo.parametrized.toString())

    // The descriptor has to exist before the main template is filled, because its qualified name
    // becomes JAVA_TYPE_DESCRIPTOR. The !! throws when no TemplateHelper exists for the language.
    val pc = generateDescriptor(props, templateManager, typeName,
      creationInfo.directory, creationInfo.language, templateHelper!!) ?: return emptyList()

    // This resets NAME, which generateDescriptor changed to the type name, so the main class gets
    // the full class name.
    props.setProperty("NAME", creationInfo.className)
    val descriptor = sqlTypeRegistry.getSqlDescriptorByDbType(creationInfo.sqlType) ?: return emptyList()
    // Descriptors ending with DEFAULT refer to a shared instance rather than a class
    val constantInstance = descriptor.endsWith("DEFAULT")
    // For example, BLOB maps to "...BlobTypeDescriptor.DEFAULT", giving "true", while VARCHAR maps
    // to a plain class name and gives "false".
    props.setProperty(CONSTANT_INSTANCE, constantInstance.toString())
    props.setProperty(SQL_TYPE_DESCRIPTOR, descriptor)
    props.setProperty(JAVA_TYPE_DESCRIPTOR, pc.qualifiedName)

    // false selects the main type template rather than the descriptor template.
    val basicTypeTemplate = templateManager.getJ2eeTemplate(getTemplate(creationInfo.language, false))
    try {
      val psiClass = FileTemplateUtil.createFromTemplate(
        basicTypeTemplate, creationInfo.className, props, creationInfo.directory
      ).let { getClass(it, templateHelper) }

      WriteCommandAction.runWriteCommandAction(project) {
        // The !! throws when the created element gives no class.
        psiClass!!
        templateHelper.shortenReferences(psiClass)
        OptimizeImportsProcessor(project, psiClass.containingFile).run()
      }

      return listOfNotNull(psiClass, pc)
    } catch (e: Exception) {
      ExceptionEvent(
        "Exception while trying to create custom type: '${creationInfo.className}'",
        e
      ).post(project)
      return emptyList()
    }
  }

  /**
   * Creates "<typeName>Descriptor" in the given directory from the descriptor template. It changes
   * NAME in the caller's props as a side effect. Returns null if creation or post-processing
   * throws.
   */
  fun generateDescriptor(
    props: Properties,
    templateManager: FileTemplateManager,
    typeName: String,
    directory: PsiDirectory,
    language: SourceLanguage,
    templateHelper: TemplateHelper): PsiClass? {
    // The template lookup sits outside the try, so an unsupported language throws out of both this
    // method and generateType.
    val descriptorTemplate = templateManager.getJ2eeTemplate(getTemplate(language, true))
    try {
      props.setProperty("NAME", typeName)
      val psiClass = FileTemplateUtil.createFromTemplate(
        descriptorTemplate, "${typeName}Descriptor", props, directory
      ).let { getClass(it, templateHelper) }

      WriteCommandAction.runWriteCommandAction(project) {
        psiClass!!
        templateHelper.shortenReferences(psiClass)
        OptimizeImportsProcessor(project, psiClass.containingFile).run()
      }
      return psiClass
    } catch (e: Exception) {
      ExceptionEvent("Exception while trying to create custom type: '${typeName}Descriptor'", e).post(project)
      return null
    }
  }

  /**
   * Template creation may return a file or a class. A file is resolved to its class through the
   * helper, and any other element gives null.
   */
  private fun getClass(element: PsiElement, templateHelper: TemplateHelper): PsiClass? = when (element) {
    is PsiFile -> {
      templateHelper.getClass(element)
    }
    is PsiClass -> {
      element
    }
    else -> null
  }

  private fun getTypeName(className: String) = className.removeSuffix(TYPE_SUFFIX)

  /**
   * Only KOTLIN and JAVA have templates, and each has one template for the descriptor and one for
   * the main type. Any other language throws UnsupportedOperationException.
   */
  private fun getTemplate(generationLanguage: SourceLanguage, isDescriptor: Boolean) = when (generationLanguage) {
    SourceLanguage.KOTLIN -> if (isDescriptor) "com.telsaria.ampjpb.BasicTypeDescriptor.kt" else "com.telsaria.ampjpb.BasicType.kt"
    SourceLanguage.JAVA -> if (isDescriptor) "com.telsaria.ampjpb.BasicTypeDescriptor.java" else "com.telsaria.ampjpb.BasicType.java"
    else -> throw UnsupportedOperationException()
  }
}
