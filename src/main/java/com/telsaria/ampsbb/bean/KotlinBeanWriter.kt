/*
 * Writes Spring bean settings back into Kotlin source by editing annotations on PSI classes,
 * methods and variables. Each override looks up an annotation by its fully qualified name, then
 * adds it, deletes it, or sets or removes single attributes through the shared helpers. A null,
 * empty or false input usually means removal. Two methods also edit code beyond the given element:
 * setBeanRoles turns on secured method security for the module, and setAsync may add @EnableAsync
 * to a Spring Boot application class in the same module.
 */
package com.telsaria.ampsbb.bean

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.hasAttributes
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.ScopeProxyMode
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.appendArrayValue
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.deleteAttributes
import com.telsaria.ampsbb.util.setAnnotationValue
import com.telsaria.ampsbb.util.setAnnotationValueStringArray
import com.telsaria.ampsbb.util.setAttributeOrAliasValue
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiVariable
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType

class KotlinBeanWriter(project: Project) : BeanWriter {

    /**
     * Provides the bean-defining annotation classes that setBeanName searches for on the element.
     */
    private val beanService: BeanService = BeanService.getInstance(project)
    /**
     * Used only by setBeanRoles, to set securedEnabled for the element's module.
     */
    private val securityService: SecurityService = project.service<SecurityService>()

    override fun setBeanName(
            methodOrClass: PsiModifierListOwner,
            name: String?
    ) {
        // An existing @Qualifier takes precedence: only its value is rewritten, and the bean
        // annotations on the element are left as they are.
        val qualifierAnnotation = methodOrClass.getAnnotation("org.springframework.beans.factory.annotation.Qualifier")
        if (qualifierAnnotation != null) {
            setBeanName(name, qualifierAnnotation)
            return
        }

        val isClass = methodOrClass is PsiClass
        // Without a module there is no annotation set to search, so nothing is changed.
        val methodOrClassModule = methodOrClass.module()
            ?: return
        // The elvis return belongs to the method branch only: if beanAnnotationPsi is null, a
        // method is left unchanged. Classes always use collectBeanAnnotations.
        val beanAnnotationClasses =
            if (isClass) beanService.collectBeanAnnotations(methodOrClassModule)
            else beanService.beanAnnotationPsi?.let { beanService.collectBeanAnnotationsRecursive(methodOrClassModule, it) }
                ?: return

        // Every bean annotation found on the element receives the name, not just the first match.
        for (annotationClass in beanAnnotationClasses) {
            val qualifiedName = annotationClass.qualifiedName ?: continue
            val annotation = methodOrClass.getAnnotation(qualifiedName)
                ?: continue
            // Classes take a single value. Methods go through setBeanNames, which accepts a
            // comma-separated list of aliases.
            if (isClass) setBeanName(name, annotation)
            else setBeanNames(name, annotation, methodOrClass)
        }
    }

    /**
     * A null or empty name removes value and the unnamed attribute (the null entry). Otherwise the
     * name is written as a quoted literal, so dataSource becomes value = "dataSource".
     */
    private fun setBeanName(name: String?, annotation: PsiAnnotation) {
        if (name.isNullOrEmpty()) {
            deleteAttributes(annotation, arrayOf("value", null))
        } else {
            setAnnotationValue(
                annotation,
                "value",
                "\"$name\""
            )
        }
    }

    private fun setBeanNames(
        name: String?,
        annotation: PsiAnnotation,
        methodOrClass: PsiModifierListOwner
    ) {
        if (name.isNullOrEmpty()) {
            deleteAttributes(annotation, arrayOf("name", "value", null))
        } else {
            // For example, " a, b ,," yields ["a", "b"]. Blank pieces are dropped, so a name made
            // only of commas removes the attributes as if it were empty.
            val names = name.split(",").map { it.trim() }.filter { it.isNotBlank() }
            if (names.isEmpty()) {
                deleteAttributes(annotation, arrayOf("name", "value", null))
                return
            }
            val annotationFqn = annotation.qualifiedName ?: return
            // The code writes to name only when that attribute is already declared on the
            // annotation. Otherwise it writes to value.
            val attrName = if (annotation.findDeclaredAttributeValue("name") != null) "name" else "value"
            // A single name on an annotation for which hasAttributes() reports none is written as
            // a plain string. Any other case uses the array form.
            if (!annotation.hasAttributes() && names.size == 1) {
                setAnnotationValue(
                    annotation,
                    attrName,
                    "\"${names.first()}\""
                )
            } else {
                // The helper looks the annotation up again by its FQN on methodOrClass, so
                // annotationFqn must match the annotation being edited.
                setAnnotationValueStringArray(methodOrClass, annotationFqn, names, attrName)
            }
        }
    }

    override fun setInitOrDestroyMethod(
            psiMethod: PsiMethod,
            methodName: String?,
            isInit: Boolean
    ) {
        // Only @Bean factory methods carry initMethod or destroyMethod. Without @Bean, nothing is
        // changed.
        val beanAnn = psiMethod.getAnnotation("org.springframework.context.annotation.Bean")
            ?: return
        val attrName = if (isInit) "initMethod" else "destroyMethod"
        if (methodName.isNullOrEmpty()) {
            deleteAttributes(beanAnn, arrayOf(attrName))
        } else {
            setAnnotationValue(
                    beanAnn,
                    attrName,
                    "\"$methodName\""
            )
        }
    }

    override fun setTransactional(
            methodOrClass: PsiModifierListOwner,
            transactional: Transactional?
    ) {
        val transactionalAnnotation =
                methodOrClass.getAnnotation("org.springframework.transaction.annotation.Transactional")
        // A null Transactional removes the whole annotation. Otherwise the annotation is added if
        // it is missing, and its three attributes are synced.
        if (transactional == null) {
            transactionalAnnotation?.delete()
        } else {
            val annotation = transactionalAnnotation
                    ?: methodOrClass.addAnnotation("@org.springframework.transaction.annotation.Transactional")
                    ?: return
            // Each field sets or clears its own attribute. For example, isolation SERIALIZABLE
            // becomes Isolation.SERIALIZABLE, and a null isolation deletes the attribute.
            if (transactional.isolation != null) {
                setAnnotationValue(
                        annotation,
                        "isolation",
                        "org.springframework.transaction.annotation.Isolation.${transactional.isolation}"
                )
            } else {
                deleteAttributes(annotation, arrayOf("isolation"))
            }
            if (transactional.propagation != null) {
                setAnnotationValue(
                        annotation,
                        "propagation",
                        "org.springframework.transaction.annotation.Propagation.${transactional.propagation}"
                )
            } else {
                deleteAttributes(annotation, arrayOf("propagation"))
            }
            // readonly is written as the literal true or false, under the attribute name readOnly.
            if (transactional.readonly != null) {
                setAnnotationValue(
                        annotation,
                        "readOnly",
                        transactional.readonly.toString()
                )
            } else {
                deleteAttributes(annotation, arrayOf("readOnly"))
            }
        }
    }

    override fun setBeanRoles(
            annotationOwner: PsiModifierListOwner,
            roles: List<String>
    ) {
        // An empty roles list deletes @Secured entirely.
        setAnnotationValueStringArray(
            annotationOwner,
            "org.springframework.security.access.annotation.Secured",
            roles
        )
        val module = ModuleUtil.findModuleForFile(annotationOwner.containingFile) ?: return
        // This runs even when roles is empty, so securedEnabled is set whether or not @Secured
        // remains.
        securityService.setMethodSecurityValue(module, "securedEnabled")
    }

    override fun setBeanProfiles(
            methodOrClass: PsiModifierListOwner,
            profiles: List<String>
    ) {
        setAnnotationValueStringArray(methodOrClass, "org.springframework.context.annotation.Profile", profiles)
    }

    override fun appendImportConfiguration(
            psiClass: PsiClass,
            configurationClasses: List<PsiClass>
    ) {
        val annotationFqn = "org.springframework.context.annotation.Import"
        // Each class becomes a Kotlin class literal such as com.x.AppConfig::class. If nothing
        // remains after distinct, the method returns before touching @Import.
        val stringArray = configurationClasses
                .map { it.qualifiedName + "::class" }
                .distinct()
        if (stringArray.isEmpty()) {
            return
        }

        // The existing @Import is found through UAST. If it is missing, it is added. If neither
        // lookup nor addition yields an annotation, requireNotNull throws
        // IllegalArgumentException.
        val annotation = requireNotNull(
                psiClass.toUElementOfType<UClass>()?.findAnnotation(annotationFqn)?.javaPsi ?: psiClass.addAnnotation(annotationFqn)
        )
        // Each entry is appended to the existing value array, so earlier imports are kept.
        for (classToImport in configurationClasses) {
            annotation.appendArrayValue("value", classToImport.qualifiedName + "::class")
        }
    }

    override fun setDependsOn(
            methodOrClass: PsiModifierListOwner,
            beans: List<String>
    ) {
        // An empty beans list removes @DependsOn.
        setAnnotationValueStringArray(
                methodOrClass,
                "org.springframework.context.annotation.DependsOn",
                beans
        )
    }

    override fun setScope(
            methodOrClass: PsiModifierListOwner,
            value: String
    ) {
        val scopeAnnotation = methodOrClass.getAnnotation("org.springframework.context.annotation.Scope")
        if (value.isNotEmpty()) {
            if (scopeAnnotation == null) {
                methodOrClass.addAnnotation(
                    "@org.springframework.context.annotation.Scope(\"$value\")"
                )
            } else {
                scopeAnnotation.setAttributeOrAliasValue(
                    "\"$value\"",
                    "scopeName", "value"
                )
            }
        } else {
            scopeAnnotation?.delete()
        }
    }

    override fun setScopeProxyMode(
            methodOrClass: PsiModifierListOwner,
            value: ScopeProxyMode?
    ) {
        // proxyMode is only edited on an existing @Scope. This method never creates one, so
        // setScope must run first.
        val annotation = methodOrClass.getAnnotation("org.springframework.context.annotation.Scope") ?: return
        // Both null and DEFAULT clear the attribute. Any other value, such as TARGET_CLASS,
        // becomes ScopedProxyMode.TARGET_CLASS.
        if (value != null && value != ScopeProxyMode.DEFAULT) {
            setAnnotationValue(
                    annotation,
                    "proxyMode",
                    "org.springframework.context.annotation.ScopedProxyMode.${value.name}"
            )
        } else {
            deleteAttributes(annotation, arrayOf("proxyMode"))
        }
    }

    override fun setLazy(
            methodOrClass: PsiModifierListOwner,
            value: Boolean
    ) {
        val annotationFqn = "org.springframework.context.annotation.Lazy"
        val lazyAnnotation =
                methodOrClass.getAnnotation(annotationFqn)
        // Worked case: a method in a class marked @Lazy(true) gets annotationText @Lazy(false).
        // With value false, needsAnnotation is !false, which is true, so @Lazy(false) is added.
        // With value true, the annotation is removed so the class setting applies.
        var annotationText = "@$annotationFqn"
        if (methodOrClass is PsiMethod) {
            // If the containing class is lazy, the method has to be marked explicitly non-lazy
            val containingClassLazyAnnotation = methodOrClass.containingClass?.getAnnotation(annotationFqn)
            if (containingClassLazyAnnotation != null
                && AnnotationUtil.getBooleanAttributeValue(containingClassLazyAnnotation, "value") == true) {
                annotationText = "@$annotationFqn(false)"
            }
        }
        // The annotation is kept or added only when it is needed to reach the requested laziness;
        // otherwise it is removed.
        val needsAnnotation = if (annotationText == "@$annotationFqn") value else !value
        if (needsAnnotation) {
            // An existing @Lazy is left unchanged, even if its value differs from annotationText.
            if (lazyAnnotation == null) methodOrClass.addAnnotation(annotationText)
        } else {
            lazyAnnotation?.delete()
        }
    }

    override fun setAsync(
            methodOrClass: PsiModifierListOwner,
            value: Boolean
    ) {
        val asyncFqn = "org.springframework.scheduling.annotation.Async"
        val asyncAnnotation =
                methodOrClass.getAnnotation(asyncFqn)
        val annotationText = "@$asyncFqn"
        if (value) {
            if (asyncAnnotation == null) {
                methodOrClass.addAnnotation(annotationText)
            }
        } else {
            asyncAnnotation?.delete()
        }

        // The following steps run for both true and false, so disabling @Async never removes
        // @EnableAsync.
        val beanSearch = BeanSearch.getInstance(methodOrClass.project)
        // The element must belong to a module. A null module throws a NullPointerException here.
        val module = methodOrClass.module()!!
        val springBootApplications = beanSearch.querySpringBootApplications(module.moduleScope)
        val hasAsyncApplications = springBootApplications.any {
            it.hasAnnotation("org.springframework.scheduling.annotation.EnableAsync")
        }
        // If no Spring Boot application in the module scope has @EnableAsync, only the first one
        // returned by the query receives it. If the query finds none, nothing is added.
        if (!hasAsyncApplications) {
            springBootApplications.firstOrNull()?.let {
                it.addAnnotation("@org.springframework.scheduling.annotation.EnableAsync")
            }
        }
    }

    override fun setVariablePropertyValue(psiVariable: PsiVariable, key: String) {
        val annotationFqn = "org.springframework.beans.factory.annotation.Value"
        val annotation = psiVariable.getAnnotation(annotationFqn)
        // An empty key removes @Value.
        if (key.isEmpty()) {
            annotation?.delete()
        } else {
            val valueAnnotation =
                    annotation ?: psiVariable.addAnnotation("@$annotationFqn")
                    ?: return
            // The null attribute name writes the unnamed attribute, so key app.timeout gives
            // @Value("app.timeout").
            setAnnotationValue(valueAnnotation, null, "\"$key\"")
        }
    }

    private fun setAnnotationValueStringArray(
            methodOrClass: PsiModifierListOwner,
            annotationFqn: String,
            stringArray: List<String>,
            attributeName : String = "value"
    ) {
        val annotation = methodOrClass.getAnnotation(annotationFqn)
        if (stringArray.isEmpty()) {
            annotation?.delete()
        } else {
            val valueAnnotation =
                    annotation ?: methodOrClass.addAnnotation("@$annotationFqn()")
                    ?: return
            valueAnnotation.setAnnotationValueStringArray(attributeName, stringArray)
        }
    }

}
