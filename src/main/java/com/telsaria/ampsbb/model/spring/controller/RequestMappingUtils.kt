/*
 * Finds Spring request-mapping annotations on classes and methods and turns them into
 * RequestMapping values through the annotation parsers. parseRequestMapping is the central path.
 * It finds the mapping annotation in the member's hierarchy, with HttpExchange annotations as a
 * fallback for methods, and picks a parser. When a method's annotation is declared in a class
 * other than originalClassFqn, it points the parser chain's root-path collector at that class.
 * getRequestMappingFromActionEvent feeds it from a gutter element, or else reads a value already
 * attached to the event.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.SpringClasses
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.MetaAnnotationUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.toUElement

object RequestMappingUtils {

    /**
     * Keeps only the annotations whose qualified name is the first element of a pair in
     * requestMappingAnnotationsMap, in the order getAllAnnotations returns them.
     */
    internal fun PsiModifierListOwner.findRequestMappingAnnotations(): List<PsiAnnotation> {
        val requestMappingAnnotationNames = SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap
                .map { it.first }

        return with(SpringAnnotationUtil) { getAllAnnotations(true) }
                .filter { ann -> ann.qualifiedName in requestMappingAnnotationNames }
    }

    /**
     * Checks if given annotation is one of the request mapping annotations
     */
    internal fun UAnnotation.isRequestMappingAnnotation(): Boolean {
        // Matches the qualified name exactly, so an annotation that is only meta-annotated with a
        // mapping annotation returns false here.
        return SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap
                .any { it.first == this.qualifiedName }
    }

    fun PsiMethod.hasRequestMappingAnnotation(): Boolean {
        // Unlike the name-list lookups, this also accepts annotations that carry RequestMapping as
        // a meta-annotation, such as GetMapping, and it searches the method hierarchy.
        return MetaAnnotationUtil.isMetaAnnotatedInHierarchy(
                this,
                listOf("org.springframework.web.bind.annotation.RequestMapping")
        )
    }

    @RequiresReadLock
    fun getClassRootPaths(psiClass: PsiModifierListOwner): List<String> {
        // Only the first class-level mapping annotation is used, so a second one on the same class
        // is ignored.
        val rootClassMappingAnnotation = psiClass.findRequestMappingAnnotations()
                .firstOrNull()
                ?.toUElement(UAnnotation::class.java)

        // Returns an empty list when the class has no mapping annotation or when the UAST
        // conversion yields null.
        return rootClassMappingAnnotation
                ?.let { RMPathsParser().parse(it) }
                ?.path
                ?: emptyList()
    }

    @RequiresReadLock
    fun getRequestMappingFromActionEvent(
            e: AnActionEvent, hostPath: String? = null
    ): RequestMapping? {
        val element = ActionUtils.getGutterPsiElement(e)
        // A gutter element takes priority, and the event's data is consulted only when there is
        // none.
        return if (element != null) {
            parseRequestMapping(element, hostPath = hostPath)
        } else {
            e.getData(RequestMapping.dataKey)
        }
    }

    @RequiresReadLock
    fun parseRequestMapping(
            modifierListOwner: PsiModifierListOwner,
            originalClassFqn: String? = modifierListOwner.getContainingClass()?.qualifiedName,
            hostPath: String? = null,
            excludeRootPath: Boolean = false,
            classRootPaths: List<String>? = null
    ): RequestMapping? {
        // Without a class name, the inheriting class cannot be resolved, so nothing is parsed.
        if (originalClassFqn == null) return null

        val psiClassFqn = originalClassFqn
        val annotationNames = SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap
                .map { it.first }

        // For methods, the annotation may be inherited from a super method;
        // HttpExchange annotations are used as a fallback
        val mappingAnnotation = if (modifierListOwner is PsiMethod) {
            AnnotationUtil.findAnnotationInHierarchy(modifierListOwner, annotationNames.toSet(), true)
                    ?.toUElement(UAnnotation::class.java)
                    ?: modifierListOwner.findHttpExchangeAnnotation()
                            ?.toUElement(UAnnotation::class.java)

        } else {
            AnnotationUtil.findAnnotationInHierarchy(modifierListOwner, annotationNames.toSet(), true)
                    ?.toUElement(UAnnotation::class.java)
        } ?: return null

        // In this branch, hostPath and classRootPaths are ignored because the parser omits the
        // class root path entirely.
        if (excludeRootPath) {
            return RequestMappingUAnnotationParser
                    .createParserWithoutRootPath()
                    .parse(mappingAnnotation)
        }

        val parser = RequestMappingUAnnotationParser.createDefaultParser(
                hostPath = hostPath,
                precomputedRootPaths = classRootPaths
        )

        // If modifierListOwner is method, we need check if it was inherited from another class
        // We can find another class by originalClassFqn var
        if (classRootPaths == null && modifierListOwner is PsiMethod) {
            // This is the class that declares the annotation. For example, an annotation on a
            // method inherited from BaseController but requested for UserController gives
            // BaseController here.
            val containingClass = mappingAnnotation.getContainingUClass()

            if (psiClassFqn != containingClass?.qualifiedName) {
                val project = modifierListOwner.project

                // Looks up the requesting class's own mapping annotation, takes its UClass, and
                // walks the parser chain through next to set originalClass on the first
                // RMRootPathsCollector. If any step yields null, the default root-path lookup is
                // kept.
                ClassFinder.findClass(project, psiClassFqn)
                        ?.let { psiClass ->
                            with(SpringAnnotationUtil) { psiClass.findAnnotation(true) { it.isRequestMappingAnnotation() } }
                        }
                        ?.getContainingUClass()
                        ?.let { owningClass ->
                            generateSequence(parser, RequestMappingUAnnotationParser::next)
                                    .filterIsInstance<RMRootPathsCollector>()
                                    .firstOrNull()
                                    ?.originalClass = owningClass
                        }
            }
        }

        return parser.parse(mappingAnnotation)
    }

    private fun PsiMethod.findHttpExchangeAnnotation(): PsiAnnotation? {
        val annotationNames = SpringClasses.ControllerAnnotations.httpExchangeAnnotationsMap
                .keys.toTypedArray()

        // The method itself is checked before its super methods, each without inheritance, and the
        // first HttpExchange-family annotation found wins.
        return sequenceOf(this, *findSuperMethods()).mapNotNull {
            AnnotationUtil.findAnnotation(it, false, *annotationNames)
        }.firstOrNull()
    }
}
