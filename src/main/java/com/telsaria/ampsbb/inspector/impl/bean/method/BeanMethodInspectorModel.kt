/*
 * Builds the inspector property table for a Spring method, choosing which groups to show from the
 * method's annotations and those of its containing class. The model keeps only a smart pointer to
 * the method and re-reads it on every call, so each property item it creates goes back through
 * this model to reach the current method. createPTableItems adds, in a fixed order, controller and
 * security items, a data-source section for @ConfigurationProperties, general and lifecycle groups
 * for @Bean, and a transactional group. beanPropertiesGroup and its helpers turn the constructor
 * parameters and setters of a returned class into typed property items, sorted within each item
 * type.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.humanizedCaption
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.bean.PsiMethodSpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.contributeControllerItems
import com.telsaria.ampsbb.inspector.impl.bean.contributeSecurityItems
import com.telsaria.ampsbb.inspector.impl.bean.methodTransactionalGroup
import com.telsaria.ampsbb.inspector.impl.bean.item.BeanReferenceBeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.item.BooleanBeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.item.DoubleBeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.item.IntegerBeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.item.StringBeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodDependsOnItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodDestroyItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodInitItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodLazyItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodNameItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodProfilesItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodScopeItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodScopeProxyModeItem
import com.telsaria.ampsbb.inspector.impl.properties.datasource.SpringDataSourceInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.datasource.SpringDataSourceInspectorModelProvider
import com.telsaria.ampsbb.inspector.impl.properties.datasource.contributeDataSourceItems
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.properties.util.findFirstPropertyInEachPropertySource
import com.telsaria.ampsbb.service.bean.java.JavaBeanModelUtils
import com.telsaria.ampsbb.structure.configuration.WithoutFiltering
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.endOffset

open class BeanMethodInspectorModel(psiMethod: PsiMethod) : SpringAnnotationHolderInspectorModel(), PsiMethodSpringInspectorModel {
    /**
     * The pointer is typed to PsiElement, but its filter accepts only PsiMethod, so a resolved
     * element is normally a method; it stays valid across edits that reparse the file.
     */
    private val classPointer: SmartPsiElementPointer<PsiElement> =
        KotlinAsJavaSmartPointerFactory.createPointer(psiMethod) { it is PsiMethod }

    /**
     * Yields null once the pointer no longer resolves, so callers must handle a missing method
     * rather than caching the result.
     */
    override val psiMethod: PsiMethod?
        get() = classPointer.element as? PsiMethod

    override fun getPsiElement(): PsiElement? =
        psiMethod

    /**
     * Expiry depends only on resolution, not on whether the method still has any Spring
     * annotation.
     */
    override fun isExpired(): Boolean =
        classPointer.element == null

    override val annotationHolder: PsiModifierListOwner?
        get() = psiMethod

    /**
     * If the method is gone, the builder returns early and no items are added.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {
        val method: PsiMethod = psiMethod ?: return@buildPTableItems

        // A method with no containing class counts as not in a controller, and the same holds
        // below for services.
        val isInSpringController = method.containingClass?.let {
            SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.stereotype.Controller")
        } ?: false
        val isInService = method.containingClass?.let {
            SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.stereotype.Service")
        } ?: false

        // Each entry of the map is a pair whose first value is an annotation name; any one match
        // is enough.
        val isRequestMapping: Boolean = SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap
            .any { method.hasAnnotation(it.first) }

        // Controller items need both the stereotype on the class and a mapping annotation on this
        // method, while security items need only the class stereotype.
        if (isInSpringController && isRequestMapping) {
            contributeControllerItems(this@BeanMethodInspectorModel)
        }
        if (isInSpringController) {
            contributeSecurityItems(this@BeanMethodInspectorModel)
        }

        // Static methods get none of the configuration-properties, bean or transactional sections.
        if (!method.hasModifierProperty(PsiModifier.STATIC)) {
            val configurationPropertiesAnnotation =
                method.getAnnotation("org.springframework.boot.context.properties.ConfigurationProperties")

            if (configurationPropertiesAnnotation != null) {
                // Reads "prefix" first and falls back to "value", taking only values declared on
                // the annotation itself.
                val prefix = AnnotationUtil.getDeclaredStringAttributeValue(configurationPropertiesAnnotation, "prefix")
                    ?: AnnotationUtil.getDeclaredStringAttributeValue(configurationPropertiesAnnotation, "value")

                val properties = method.project.findFirstPropertyInEachPropertySource(
                    "$prefix.",
                    WithoutFiltering.INSTANCE
                )

                // The data-source section appears only for a non-empty prefix with exactly one
                // match; for example, two matches from separate property files add nothing.
                if (!prefix.isNullOrEmpty() && properties.size == 1) {
                    val property = properties.first()
                    val propertiesFile = property.psiElement?.containingFile
                    // If the built model is not a data-source model, the cast gives null and the
                    // section is skipped.
                    val model = propertiesFile?.let {
                        SpringDataSourceInspectorModelProvider().buildModel(it, property)
                    } as? SpringDataSourceInspectorModel

                    if (model != null) {
                        // The end offset of the matched property element is passed on with the
                        // model.
                        contributeDataSourceItems(model, property.psiElement?.endOffset)
                    }
                }
            }

            // General and lifecycle groups are shown only for @Bean methods
            if (method.hasAnnotation("org.springframework.context.annotation.Bean")) {
                group(SpringBundle.message("general"), false) {
                    item(BeanMethodNameItem(this@BeanMethodInspectorModel))
                    item(BeanMethodLazyItem(this@BeanMethodInspectorModel))
                    item(BeanMethodProfilesItem(this@BeanMethodInspectorModel))
                    item(BeanMethodDependsOnItem(this@BeanMethodInspectorModel))
                    group("Scope", false) {
                        item(BeanMethodScopeItem(this@BeanMethodInspectorModel))
                        item(BeanMethodScopeProxyModeItem(this@BeanMethodInspectorModel))
                    }
                }

                group(SpringBundle.message("lifecycle"), false) {
                    item(BeanMethodInitItem(this@BeanMethodInspectorModel))
                    item(BeanMethodDestroyItem(this@BeanMethodInspectorModel))
                }
            }

            // Added for every non-static method, whether or not it has @Bean.
            methodTransactionalGroup(this@BeanMethodInspectorModel)
        }

        // Runs after the non-static block, so service security items come last in the table.
        if (isInService) {
            contributeSecurityItems(this@BeanMethodInspectorModel)
        }
    }

    /**
     * Only Java methods qualify. The return type must resolve to a named class whose name has a
     * humanized caption, and a return class must be found. Constructor items are collected before
     * setter items, and no group is added if both lists are empty.
     */
    private fun PTableItemsContainer.beanPropertiesGroup(model: BeanMethodInspectorModel) {
        val method = this@BeanMethodInspectorModel.psiMethod

        if (method == null || method.language != JavaLanguage.INSTANCE) {
            return
        }

        val returnType = method.returnType ?: return
        val psiClass = returnType.toPsiClass(method.project) ?: return
        val className = psiClass.name ?: return
        val groupName = className.humanizedCaption() ?: return

        val returnedClass = JavaBeanModelUtils.findReturnClass(method) ?: return

        val itemsList = mutableListOf<PTableItem<*>>()
        itemsList.addAll(constructorValues(method, model))
        itemsList.addAll(propertySetters(returnedClass, model))

        if (itemsList.isNotEmpty()) {
            group(groupName, false) {
                // groupBy keeps keys in first-seen order, so item types from constructor
                // parameters come before types seen only among setters; sorting is by name within
                // each type only.
                val sortedItems = itemsList.groupBy {
                    it::class.java
                }
                sortedItems.forEach { (_, u) ->
                    u.sortedBy { it.name }
                        .forEach {
                            item(it)
                        }
                }
            }
        }
    }

    /**
     * Returns an empty list when the constructor expression, its resolved constructor or its
     * parameter list is missing.
     */
    private fun constructorValues(psiMethod: PsiMethod, model: BeanMethodInspectorModel): List<PTableItem<*>> {
        val methodReturnTypeConstructor = JavaBeanModelUtils.findReturnTypeConstructor(psiMethod) ?: return emptyList()
        val constructor = methodReturnTypeConstructor.resolveConstructor() ?: return emptyList()
        val constructorParams = constructor.parameterList?.parameters ?: return emptyList()

        return constructorParams.mapNotNull {
            createBeanPropertyItem(
                model = model,
                propertyName = it.name,
                parameterType = it.type
            )
        }
    }

    /**
     * allMethods includes inherited methods, so inherited setters are listed as well. For example,
     * setMaxPoolSize(int) becomes the property "maxPoolSize".
     */
    private fun propertySetters(returnedClass: PsiClass, model: BeanMethodInspectorModel): List<PTableItem<*>> = returnedClass.allMethods
        .filter { method ->
            !method.isConstructor
                    && method.parameterList.parametersCount == 1
                    && method.name.startsWith("set")
        }
        .mapNotNull { method ->
            val setterName = method.name.substringAfter("set").decapitalize()
            // The parameter-count filter above ensures index 0 exists.
            val param = method.parameterList.getParameter(0)!!.type
            createBeanPropertyItem(model, setterName, param)
        }

    /**
     * Returns null for any type it does not show. Checks run in order: collection types,
     * java.lang.Class, Map or Iterable assignability, and finally the basic-datatype lookup.
     */
    private fun createBeanPropertyItem(model: BeanMethodInspectorModel, propertyName: String, parameterType: PsiType): PTableItem<*>? {
        if (parameterType.isCollection()) {
            return null
        }

        val readableName = propertyName.humanizedCaption() ?: propertyName
        val parameterTypeName: String = parameterType.canonicalText

        // A prefix test on the canonical text also catches generic forms such as
        // java.lang.Class<?>.
        if (parameterTypeName.startsWith("java.lang.Class")) {
            return null
        }

        if (isMapType(model, parameterType) || isCollectionType(model, parameterType)) {
            return null
        }

        // The result is nullable, and null is handled in the else branch.
        val datatype: Datatypes.BasicDatatype? = Datatypes.BasicDatatype.getInstanceWrapIfNull(parameterTypeName)

        return when (datatype) {
            Datatypes.BasicDatatype.String -> StringBeanPropertyItem(
                model,
                readableName,
                propertyName
            )
            Datatypes.BasicDatatype.Boolean, Datatypes.BasicDatatype.PBoolean -> BooleanBeanPropertyItem(
                model,
                readableName,
                propertyName
            )
            Datatypes.BasicDatatype.Integer, Datatypes.BasicDatatype.PInt -> IntegerBeanPropertyItem(
                model,
                readableName,
                propertyName
            )
            Datatypes.BasicDatatype.Double, Datatypes.BasicDatatype.PDouble -> DoubleBeanPropertyItem(
                model,
                readableName,
                propertyName)
            else -> {
                // Apart from the four mapped datatypes, a primitive or known type has no item; any
                // other resolved datatype becomes a bean reference item.
                if (datatype == null || datatype.isPrimitive || datatype.isKnownType) {
                    null
                } else {
                    BeanReferenceBeanPropertyItem(
                        model,
                        readableName,
                        propertyName
                    )
                }
            }
        }
    }

    /**
     * True when the parameter type can be assigned to java.util.Map, for example HashMap<String,
     * String>; a missing project or class gives false.
     */
    private fun isMapType(model: BeanMethodInspectorModel, parameterType: PsiType) = model.project
            ?.findLibraryClass("java.util.Map")
            ?.toPsiType()
            ?.isAssignableFrom(parameterType) == true

    /**
     * Same check against java.lang.Iterable, so List, Set and other Iterable types are skipped.
     */
    private fun isCollectionType(model: BeanMethodInspectorModel, parameterType: PsiType) = model.project
            ?.findLibraryClass("java.lang.Iterable")
            ?.toPsiType()
            ?.isAssignableFrom(parameterType) == true


    /**
     * Falls back to a fixed name when the method no longer resolves, and the icon is then null.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation
        {
            val name = psiMethod?.name ?: "Unknown name"
            val type = SpringBundle.message("spring.bean.method")

            return InspectorModel.InfoPresentation(name, type, psiMethod?.getIcon(0))
        }
}
