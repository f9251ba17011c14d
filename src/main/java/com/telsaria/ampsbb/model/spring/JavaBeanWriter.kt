/*
 * Writes Spring bean settings into Java source by editing annotations on PSI classes, methods and
 * variables. Each public setter looks up the annotation by its fully qualified name. It deletes
 * the annotation when the requested value is null or empty; otherwise it reuses or adds the
 * annotation and sets attributes from expressions built with PsiElementFactory. Private helpers
 * share the work of writing string arrays, choosing which attribute to set, and turning text into
 * annotation member values. Some setters also change other code: the module's method-security
 * setting, or a Spring Boot application class.
 */
package com.telsaria.ampsbb.model.spring

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.appendArrayValue
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.toAnnotationValue
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiVariable
import com.intellij.psi.codeStyle.JavaCodeStyleManager

class JavaBeanWriter(project: Project) : BeanWriter {

    /**
     * Project-level services are fetched once here and reused by every setter.
     */
    private val beanService = BeanService.getInstance(project)
    private val psiElementFactory = PsiElementFactory.getInstance(project)
    private val javaCodeStyleManager = JavaCodeStyleManager.getInstance(project)
    private val securityService = project.service<SecurityService>()

    override fun setBeanName(methodOrClass: PsiModifierListOwner, name: String?) {
        methodOrClass.getAnnotation("org.springframework.beans.factory.annotation.Qualifier")?.let {
            setBeanName(name, it)
            return
        }
        val isClass = methodOrClass is PsiClass
        // Nothing is written when the element has no module or, for methods, when the bean
        // annotation class cannot be found.
        val owningModule = methodOrClass.module ?: return
        val annotations =
                if (isClass)
                    beanService.collectBeanAnnotations(owningModule)
                else
                    beanService.beanAnnotationPsi?.run {
                        beanService.collectBeanAnnotationsRecursive(owningModule, this)
                    } ?: return

        // Every collected annotation present on the element receives the name. Classes take one
        // name; methods go through setBeanNames, which accepts comma-separated aliases.
        annotations.forEach { annotationClass ->
            annotationClass.qualifiedName?.let {
                methodOrClass.getAnnotation(it)?.let {
                    if (isClass)
                        setBeanName(name, it)
                    else
                        setBeanNames(name, it, methodOrClass)
                }
            }
        }
    }

    override fun setInitOrDestroyMethod(psiMethod: PsiMethod, methodName: String?, isInit: Boolean) {
        psiMethod.getAnnotation("org.springframework.context.annotation.Bean")?.let { beanAnn ->
            val attrName = if (isInit) "initMethod" else "destroyMethod"
            if (methodName.isNullOrEmpty()) {
                // An empty method name removes the matching attribute only.
                beanAnn.parameterList.attributes.firstOrNull { it.name == attrName }?.delete()
                return
            }
            beanAnn.setDeclaredAttributeValue(attrName, psiExpression("\"$methodName\"", beanAnn))
        }
    }

    override fun setTransactional(methodOrClass: PsiModifierListOwner, transactional: Transactional?) {
        val existingAnnotation = methodOrClass.getAnnotation("org.springframework.transaction.annotation.Transactional")
        if (transactional == null) {
            existingAnnotation?.delete()
        } else {
            val annotation = existingAnnotation
                ?: methodOrClass.addAnnotation("@org.springframework.transaction.annotation.Transactional") ?: return
            if (transactional.isolation != null) {
                // With isolation SERIALIZABLE, the text is the fully qualified
                // Isolation.SERIALIZABLE; shortenClassReferences later reduces it to the simple
                // name and adds an import.
                annotation.setDeclaredAttributeValue(
                    "isolation",
                    psiElementFactory.createExpressionFromText("org.springframework.transaction.annotation.Isolation.${transactional.isolation}", methodOrClass)
                )
            } else {
                annotation.setDeclaredAttributeValue("isolation", null)
            }
            if (transactional.propagation != null) {
                annotation.setDeclaredAttributeValue(
                    "propagation",
                    psiElementFactory.createExpressionFromText("org.springframework.transaction.annotation.Propagation.${transactional.propagation}", methodOrClass)
                )
            } else {
                annotation.setDeclaredAttributeValue("propagation", null)
            }
            if (transactional.readonly != null) {
                annotation.setDeclaredAttributeValue(
                    "readOnly",
                    psiElementFactory.createExpressionFromText("${transactional.readonly}", methodOrClass)
                )
            } else {
                annotation.setDeclaredAttributeValue("readOnly", null)
            }
            // Runs after all three attributes so one pass shortens every fully qualified reference
            // written above.
            javaCodeStyleManager.shortenClassReferences(annotation)
        }
    }

    override fun setBeanRoles(annotationOwner: PsiModifierListOwner, roles: List<String>) {
        setAnnotationValueStringArray(
            annotationOwner,
            "org.springframework.security.access.annotation.Secured",
            roles
        )
        val module = ModuleUtil.findModuleForFile(annotationOwner.containingFile) ?: return
        securityService.setMethodSecurityValue(module, "securedEnabled")
    }

    override fun setBeanProfiles(methodOrClass: PsiModifierListOwner, profiles: List<String>) {
        setAnnotationValueStringArray(methodOrClass, "org.springframework.context.annotation.Profile", profiles)
    }

    /**
     * Classes are rendered as "Fqn.class" and de-duplicated, then appended to the value array.
     * Existing entries are kept, and an empty list leaves the annotation as it is.
     */
    override fun appendImportConfiguration(psiClass: PsiClass, configurationClasses: List<PsiClass>) {
        val annotationFqn = "org.springframework.context.annotation.Import"
        val importClasses = configurationClasses.map { """${it.qualifiedName}.class""" }.distinct()
        if (importClasses.isEmpty())
            return
        val annotation = psiClass.getAnnotation(annotationFqn)
            ?: psiClass.addAnnotation("@${annotationFqn}()")
        importClasses.forEach { annotation?.appendArrayValue("value", it) }
    }

    override fun setDependsOn(methodOrClass: PsiModifierListOwner, beans: List<String>) {
        setAnnotationValueStringArray(methodOrClass, "org.springframework.context.annotation.DependsOn", beans)
    }

    override fun setScope(methodOrClass: PsiModifierListOwner, value: String) {
        val existing = methodOrClass.getAnnotation("org.springframework.context.annotation.Scope")
        if (value.isNotEmpty()) {
            if (existing == null) {
                methodOrClass.addAnnotation("@org.springframework.context.annotation.Scope(\"$value\")")
            } else {
                val expression = psiElementFactory.createExpressionFromText("\"$value\"", existing)
                // An existing annotation keeps its attribute style: scopeName, value or the
                // unnamed form, whichever is already declared.
                setAnnotationValue(existing, expression, listOf("scopeName", "value", null))
            }
        } else {
            existing?.delete()
        }
    }

    override fun setScopeProxyMode(methodOrClass: PsiModifierListOwner, value: ScopeProxyMode?) {
        val annotation = methodOrClass.getAnnotation("org.springframework.context.annotation.Scope") ?: return
        if (value != null && value != ScopeProxyMode.DEFAULT) {
            annotation.setDeclaredAttributeValue(
                "proxyMode",
                psiExpression("org.springframework.context.annotation.ScopedProxyMode.${value.name}", annotation)
            )
            TemplateHelper.getInstance(annotation)?.shortenReferences(annotation)
        } else {
            annotation.setDeclaredAttributeValue("proxyMode", null)
        }
    }

    private fun setAnnotationValue(annotation: PsiAnnotation, value: PsiExpression, concurrentAttributes: List<String?>) {
        require(concurrentAttributes.isNotEmpty())
        concurrentAttributes.forEach { attrName ->
            if (annotation.findDeclaredAttributeValue(attrName) != null) {
                annotation.setDeclaredAttributeValue(attrName, value)
                return
            }
        }
        annotation.setDeclaredAttributeValue(concurrentAttributes.first(), value)
    }

    override fun setLazy(methodOrClass: PsiModifierListOwner, value: Boolean) {
        val lazyFqn = "org.springframework.context.annotation.Lazy"
        val existing = methodOrClass.getAnnotation(lazyFqn)

        var annotationText = "@$lazyFqn"
        // When the containing class is @Lazy with a true value, a method needs @Lazy(false) to be
        // eager and no annotation to be lazy.
        if (methodOrClass is PsiMethod) {
            methodOrClass.containingClass?.getAnnotation(lazyFqn)?.let {
                if (AnnotationUtil.getBooleanAttributeValue(it, "value") == true) {
                    annotationText = "@$lazyFqn(false)"
                }
            }
        }

        // The annotation is kept or added only when it is needed to reach the requested laziness;
        // otherwise it is removed.
        val needsAnnotation = if (annotationText == "@$lazyFqn") value else !value
        if (needsAnnotation) {
            if (existing == null) methodOrClass.addAnnotation(annotationText)
        } else {
            existing?.delete()
        }
    }

    override fun setAsync(methodOrClass: PsiModifierListOwner, value: Boolean) {
        val asyncFqn = "org.springframework.scheduling.annotation.Async"
        val existing = methodOrClass.getAnnotation(asyncFqn)
        if (value) {
            if (existing == null) {
                methodOrClass.addAnnotation("@$asyncFqn")
            }
        } else {
            if (existing != null) {
                existing.delete()
            }
        }

        // Runs for both true and false values. If no Spring Boot application in the module has
        // @EnableAsync, the first one found gets it. The element must belong to a module, or
        // module!! throws.
        with(methodOrClass) {
            val beanSearch = BeanSearch.getInstance(project)
            val springBootApplications = beanSearch.querySpringBootApplications(module!!.moduleScope)
            val hasAsyncApplications = springBootApplications?.any {
                it.hasAnnotation("org.springframework.scheduling.annotation.EnableAsync")
            } ?: false
            if (!hasAsyncApplications) {
                springBootApplications?.firstOrNull()?.run {
                    this.addAnnotation("@org.springframework.scheduling.annotation.EnableAsync")
                }
            }
        }
    }

    override fun setVariablePropertyValue(psiVariable: PsiVariable, key: String) {
        val existing = psiVariable.getAnnotation("org.springframework.beans.factory.annotation.Value")
        if (key.isEmpty()) {
            existing?.delete()
        } else {
            val annotation = existing
                ?: psiVariable.addAnnotation("@org.springframework.beans.factory.annotation.Value")
            annotation?.run {
                setDeclaredAttributeValue(null, psiElementFactory.createExpressionFromText("\"$key\"", psiVariable))
            }
        }
    }

    /**
     * An empty list deletes the annotation. A failed add throws IllegalStateException instead of
     * returning quietly.
     */
    private fun setAnnotationValueStringArray(methodOrClass: PsiModifierListOwner, annotationFqn: String, stringArray: List<String>, attrName: String = "value") {
        val existing = methodOrClass.getAnnotation(annotationFqn)
        if (stringArray.isEmpty()) {
            existing?.delete()
        } else {
            val annotation = existing
                ?: methodOrClass.addAnnotation("@${annotationFqn}") ?: error("Can not add annotation")
            val documentManager = PsiDocumentManager.getInstance(methodOrClass.project)
            // Committing the document brings the PSI in line with pending document edits, such as
            // a freshly added annotation, before its attributes are changed.
            documentManager.getDocument(annotation.containingFile)?.let { document ->
                documentManager.commitDocument(document)
            }
            val valueText = stringArray.toAnnotationValue()
            val valuePsi = psiElementFactory.createExpressionFromText(valueText, methodOrClass)
            // Writes to attrName only if it is already declared; otherwise the array goes into the
            // unnamed argument.
            val attributeName = if (annotation.findDeclaredAttributeValue(attrName) != null) attrName else null
            annotation.setDeclaredAttributeValue(attributeName, valuePsi)

            // Replace the existing annotation with a fresh copy parsed from its text
            if (existing != null && stringArray.isNotEmpty()) {
                val newAnn = psiElementFactory.createAnnotationFromText(existing.text, methodOrClass)
                existing.replace(newAnn)
            }
        }
    }

    /**
     * A null or empty name deletes the first attribute named "value" or left unnamed, leaving any
     * others.
     */
    private fun setBeanName(name: String?, annotation: PsiAnnotation) {
        if (name.isNullOrEmpty()) {
            annotation.parameterList.attributes.firstOrNull { it.name == "value" || it.name == null }?.delete()
            return
        }
        annotation.setDeclaredAttributeValue("value", psiExpression("\"$name\"", annotation))
    }

    /**
     * A null or empty name deletes the first "value", "name" or unnamed attribute. Otherwise "a,
     * b" splits into ["a", "b"] and is written as an array. A single name is written as one quoted
     * string.
     */
    private fun setBeanNames(name: String?, annotation: PsiAnnotation, methodOrClass: PsiModifierListOwner) {
        if (name.isNullOrEmpty()) {
            annotation.parameterList.attributes.firstOrNull { it.name == "value" || it.name == "name" || it.name == null }
                    ?.delete()
            return
        }
        val names = name.split(",").map { it.trim() }.filter { it.isNotBlank() }
        val annotationFqn = annotation.qualifiedName ?: return
        // Keeps the "name" attribute when it is already used; otherwise writes "value".
        val attrName = if(annotation.findDeclaredAttributeValue("name") != null) "name" else "value"
        if (names.size > 1)
            // Looks up the annotation on methodOrClass by the same qualified name, so the array
            // lands on the matching annotation there.
            setAnnotationValueStringArray(methodOrClass, annotationFqn, names, attrName)
        else
            annotation.setDeclaredAttributeValue(attrName, psiExpression("\"$name\"", annotation))
    }

    /**
     * Text starting with "@" is parsed as a nested annotation; anything else is parsed as an
     * expression, resolved in the context of the given annotation.
     */
    private fun psiExpression(value: String, annotation: PsiAnnotation): PsiAnnotationMemberValue =
            if (value.startsWith("@"))
                psiElementFactory.createAnnotationFromText(value, annotation)
            else
                psiElementFactory.createExpressionFromText(value, annotation)

}
