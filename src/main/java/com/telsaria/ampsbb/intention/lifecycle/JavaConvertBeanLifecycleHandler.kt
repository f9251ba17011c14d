/*
 * Converts a Java method between container lifecycle annotations and Spring lifecycle interfaces.
 * The INITIALIZING and DISPOSABLE branches replace the matching annotation with @Override and make
 * the class implement InitializingBean or DisposableBean. If asked, they then rename the method
 * through a signature-change refactoring. The POST_CONSTRUCT and PRE_DESTROY branches do the
 * reverse: they remove the interface and turn @Override back into the annotation, and they never
 * rename. Direct PSI edits run inside write actions, while the rename runs after those actions
 * have finished.
 */
package com.telsaria.ampsbb.intention.lifecycle

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.application.runWriteAction
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessor
import com.intellij.refactoring.changeSignature.ParameterInfoImpl

class JavaConvertBeanLifecycleHandler : ConvertBeanLifecycleHandler {

  override fun convert(psiMethod: PsiMethod, type: LifecycleConvertType, needToChangeName: Boolean) {

    // If the method has no containing class, or the helper, the replacer or the module is missing,
    // the call does nothing and returns.
    val psiClass = psiMethod.containingClass ?: return
    val templateHelper = TemplateHelper.getInstance(psiMethod) ?: return
    val annotationReplacer = AnnotationReplacer.getInstance(psiMethod) ?: return
    val psiModule = psiMethod.module() ?: return
    val project = psiMethod.project

    when (type) {

      LifecycleConvertType.INITIALIZING -> {
        runWriteAction {
          // The annotation's qualified name is looked up for this project and module rather than
          // written as a literal.
          val postConstructFqn = JavaEeClasses.Annotation.PostConstruct.getFqn(project, psiModule)
          AnnotationUtil.findAnnotation(psiMethod, postConstructFqn)?.also {
            // A method without the annotation keeps its annotations, but the class still gets the
            // interface below.
            annotationReplacer.replace(it, listOf("java.lang.Override"))
          }
          templateHelper.addInterfaceToClass(psiClass, "org.springframework.beans.factory.InitializingBean")
        }
        if (needToChangeName) {
          // The processor runs its own refactoring, so it starts outside the write action. It
          // keeps the return type and parameters and changes only the visibility to public and the
          // name to the one the interface declares.
          ChangeSignatureProcessor(project, psiMethod, false, PsiModifier.PUBLIC, "afterPropertiesSet",
              psiMethod.returnType, ParameterInfoImpl.fromMethod(psiMethod)).run()
        }
      }

      LifecycleConvertType.DISPOSABLE -> {
        runWriteAction {
          val preDestroyFqn = JavaEeClasses.Annotation.PreDestroy.getFqn(project, psiModule)
          AnnotationUtil.findAnnotation(psiMethod, preDestroyFqn)?.also {
            annotationReplacer.replace(it, listOf("java.lang.Override"))
          }
          templateHelper.addInterfaceToClass(psiClass, "org.springframework.beans.factory.DisposableBean")
        }
        if (needToChangeName) {
          ChangeSignatureProcessor(project, psiMethod, false, PsiModifier.PUBLIC, "destroy",
              psiMethod.returnType, ParameterInfoImpl.fromMethod(psiMethod)).run()
        }
      }

      LifecycleConvertType.POST_CONSTRUCT -> {
        runWriteAction {
          templateHelper.removeInterfaceFromClass(psiClass, "org.springframework.beans.factory.InitializingBean")
          val postConstructFqn = JavaEeClasses.Annotation.PostConstruct.getFqn(project, psiModule)
          // Only an existing @Override becomes the annotation, so a method without one ends up
          // with neither.
          AnnotationUtil.findAnnotation(psiMethod, "java.lang.Override")?.also {
            annotationReplacer.replace(it, listOf(postConstructFqn))
          }
        }
      }

      LifecycleConvertType.PRE_DESTROY -> {
        runWriteAction {
          templateHelper.removeInterfaceFromClass(psiClass, "org.springframework.beans.factory.DisposableBean")
          val preDestroyFqn = JavaEeClasses.Annotation.PreDestroy.getFqn(project, psiModule)
          AnnotationUtil.findAnnotation(psiMethod, "java.lang.Override")?.also {
            annotationReplacer.replace(it, listOf(preDestroyFqn))
          }
        }
      }
    }
  }
}
