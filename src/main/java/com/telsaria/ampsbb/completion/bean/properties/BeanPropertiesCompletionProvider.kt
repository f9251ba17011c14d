/*
 * Offers completion items inside non-constructor method bodies of classes for which isBeanClass
 * holds, built from Spring property keys, and on selection writes code that reads the chosen
 * property. addCompletions gates the request on settings, registry, strategy and caret position,
 * then merges properties from resolver extensions with non-deprecated configuration properties and
 * filters them by the typed prefix. Each item's insert handler first tries injectConfigBean, which
 * injects or reuses a field of the properties bean class and replaces the typed text with a getter
 * chain from createGetterCallText (or toKtCall for non-Java targets). If that yields null,
 * injectValue adds a property-backed field, typed via getType or SpringProperty.getType, and
 * starts a template on that field's type.
 */
package com.telsaria.ampsbb.completion.bean.properties

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.properties.impl.StubSpringProperty
import com.telsaria.ampintellij.properties.util.PropertiesUtil
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampintellij.util.ServicePrefixMatcher
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampintellij.util.isJava
import com.telsaria.ampintellij.util.runEditTemplate
import com.telsaria.ampintellij.util.splitWithRanges
import com.telsaria.ampintellij.util.tryFindSuitableType
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.findGetterCall
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.getStringAttributeValue
import com.telsaria.ampjpb.util.isBeanClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.uniqueFieldName
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.bean.injection.InjectionCompletionProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.properties.configuration.ConfigurationProperty
import com.telsaria.ampsbb.properties.configuration.SpringConfigurationPropertiesSearch
import com.telsaria.ampsbb.properties.configuration.findBeanClass
import com.telsaria.ampsbb.properties.configuration.findGetter
import com.telsaria.ampsbb.properties.resolver.PropertyResolverEp
import com.telsaria.ampsbb.settings.completion.AdvancedCompletionSettings
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.JavaCompletionSorting
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiType
import com.intellij.psi.util.PropertyUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getTextRange
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.toUElementOfType

/**
 * Stateless; every collection used by the insert handlers is captured per addCompletions call.
 */
internal class BeanPropertiesCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        originalResult: CompletionResultSet
    ) {
        val completionSettings = AdvancedCompletionSettings.getInstance().state
        if (!completionSettings.applicationPropertiesCompletion) {
            return
        }

        // With this registry flag set, items are offered only on extended (repeated) completion.
        if (Registry.`is`("amplicode.registry.key.code.completion.by.second.stroke") && !parameters.isExtendedCompletion) {
            return
        }

        val project = parameters.editor.project ?: return
        if (ComponentVisibilityFilter.isNotAcceptable(project)) return
        val iocState = IocStateComponentProvider.getIocState(project)
        val strategy = iocState.getCompletionStrategy(project)
        // When the strategy rejects the current result set, completion is re-queried on any prefix
        // change instead of being answered now.
        if (!strategy.isCompletable(originalResult)) {
            originalResult.restartCompletionOnAnyPrefixChange()
            return
        }

        val originalPosition = parameters.originalPosition ?: return
        if (!InjectionCompletionProvider.canComplete(originalPosition)) {
            return
        }

        val uOriginalPosition = originalPosition.toUElement() ?: return
        // if it is not BeanClass.method - completion is not applicable
        val uMethod = uOriginalPosition.getParentOfType<UBlockExpression>()
            ?.getParentOfType<UMethod>()

        // Positions outside any block, such as field initializers, give a null uMethod and are
        // rejected here as well.
        if (uMethod == null || uMethod.isConstructor) {
            return
        }

        val containingUClass: UClass = uMethod.getContainingUClass() ?: return

        if (containingUClass.javaPsi.isBeanClass().not()) {
            return
        }

        // A reference expression must enclose the caret, because the item inserts an unqualified
        // name or expression.
        val uastParent = uOriginalPosition.getParentOfType<UReferenceExpression>() ?: return

        if (uastParent is UQualifiedReferenceExpression || uastParent.uastParent is UQualifiedReferenceExpression) {
            return
        }

        if (uastParent is UCallableReferenceExpression || uastParent.uastParent is UCallableReferenceExpression) {
            return
        }

        // targetClass receives any injected field; module scopes the property searches below.
        val targetClass = originalPosition.getContainingClass() ?: return
        val module = originalPosition.module() ?: return

        // The typed identifier is converted to property-key form so it can be matched against keys
        // rather than field names.
        val shortPropertyKey = PropertiesUtil.toPropertyKey(originalPosition.text)

        //get application & framework specific properties
        val resolvedProperties = buildSet {
            // The set drops equal properties supplied by several resolvers; keys are deduplicated
            // later.
            PropertyResolverEp.resolvers(project).forEach {
                addAll(it.properties(module))
            }
        }

        //get all postfix properties
        val postfixPropertiesMap =
            SpringConfigurationPropertiesSearch.getInstance(project)
                .getAllProperties(module.getModuleWithDependenciesAndLibrariesScope(false))
                .filterNot { it.deprecated || it.deprecation != null }
                .associateBy { it.name }

        // Items from this provider go to the Java-sorted set, while results from other
        // contributors are forwarded unchanged through originalResult.
        val result = JavaCompletionSorting.addJavaSorting(parameters, originalResult)

        // complete methods
        originalResult.runRemainingContributors(parameters, { originalResult.passResult(it) }, true)

        val prefixMatcher = ServicePrefixMatcher(shortPropertyKey)

        //all available properties, resolved + postfix
        val availableProperties = buildSet {
            addAll(resolvedProperties)
            // Configuration properties become stub properties only when they have a default value;
            // others still supply type, getter and default for keys that resolvers return.
            addAll(
                postfixPropertiesMap
                    .filterValues { it.defaultValue != null && !it.deprecated }
                    .values
                    .map { createProperty(it) }
            )
        }
            .distinctBy { it.key }
            .filter { prefixMatcher.prefixMatches(it.key) }

        availableProperties.forEach { property ->
            val postfixProperty = postfixPropertiesMap[property.key]
            // The configuration property's getter is preferred over the property's own element for
            // the type text and for choosing the injection path.
            val propertyElement: PsiElement? =
                postfixProperty?.findGetter() ?: property.psiElement

            val containingClass = propertyElement?.getContainingClass()
            // Type text falls back from the declaring class name to the file name to a bundled
            // message.
            val comment = containingClass?.qualifiedName
                ?: propertyElement?.containingFile?.name
                ?: SpringBundle.message("inject.property")

            // The lookup string is the field-name form of the property, which is what the prefix
            // matcher compared after key conversion.
            val lookupElement = LookupElementBuilder.create(PropertiesUtil.toFieldName(property))
                .withTypeText(comment)
                .withIcon(SpringIcons.properties12Icon)
                .withAnalyticsEvent(CompletionId("autowire_property"))
                .withInsertHandler { context, element ->
                    val psiElement = EditorUtils.getElementAtCaret(context.editor)

                    // The bean path needs both a configuration property and a member element;
                    // injectConfigBean returns null when the bean class is not found or injection
                    // fails, and then value injection runs instead.
                    val targetValue = if (postfixProperty != null && propertyElement is PsiMember) {
                        injectConfigBean(postfixProperty, targetClass, psiElement, property, context)
                    } else {
                        null
                    }
                    if (targetValue == null) {
                        // The type comes from the insertion context or the configuration type
                        // first, and only then is guessed from the property value.
                        var psiType: PsiType? = getType(postfixProperty, context)
                        if (psiType == null) {
                            psiType = property.getType(project)
                        }
                        val defaultValue = postfixProperty?.defaultValue?.toString()

                        injectValue(
                            targetClass,
                            psiElement,
                            property,
                            psiType,
                            defaultValue,
                            parameters.editor,
                            object : TemplateEditingAdapter() {
                                override fun templateFinished(template: Template, brokenOff: Boolean) {
                                    // After the type template ends, the caret returns to the end
                                    // of the inserted text.
                                    parameters.editor.caretModel.moveToOffset(context.tailOffset)
                                    parameters.editor.scrollingModel.scrollToCaret(ScrollType.CENTER)
                                }
                            }
                        )
                    }
                }
            // The element is wrapped by InjectionCompletionProvider.withLowPriority with -1 before
            // being added to the sorted set.
            val lowPriorityElement = with(InjectionCompletionProvider) { lookupElement.withLowPriority(-1) }
            result.addElement(lowPriorityElement)
        }
    }

    /**
     * Only integer and boolean values yield a type: "8080" gives the Integer class type and "true"
     * gives Boolean, while "TRUE" or "1.5" give null because toIntOrNull and the case-sensitive
     * toBooleanStrictOrNull both fail on them.
     */
    private fun SpringProperty.getType(project: Project): PsiClassType? {
        val psiType: PsiClassType?
        val intValue = value.toIntOrNull()

        if (intValue != null) {
            val intClassName = Datatypes.BasicDatatype.Integer.fqn
            psiType = intClassName.toPsiType(project)
        } else {
            val boolValue = value.toBooleanStrictOrNull()
            if (boolValue != null) {
                val boolClassName = Datatypes.BasicDatatype.Boolean.fqn
                psiType = boolClassName.toPsiType(project)
            } else {
                psiType = null
            }
        }
        return psiType
    }

    /**
     * A type suitable for the element at the completion start wins; otherwise the configuration
     * type is used with nested-class separators converted, so "a.B$C" is resolved as "a.B.C"; null
     * when neither resolves.
     */
    private fun getType(configurationProperty: ConfigurationProperty?, context: InsertionContext): PsiType? {
        val editor = context.editor
        val psiElement = EditorUtils.findElementAt(editor, context.startOffset)
        if (psiElement != null) {
            val type = psiElement.tryFindSuitableType()
            if (type != null) {
                return type
            }
        }

        fun tryFindType(): PsiType? {
            val typeStr = configurationProperty?.type ?: return null
            val fqn = typeStr.replace('$', '.')
            return fqn.toPsiType(context.project)
        }

        return tryFindType()
    }

    /**
     * Returns Unit on success and null to tell the caller to fall back to injecting a plain value
     * field.
     */
    private fun injectConfigBean(
        configurationProperty: ConfigurationProperty,
        targetClass: PsiClass,
        psiElement: PsiElement?,
        property: SpringProperty,
        context: InsertionContext
    ): Unit? {
        val propertyClass = configurationProperty.findBeanClass()
            ?: return null

        // An existing field whose type text equals the bean class's qualified name is reused, and
        // no injection happens.
        var beanFieldName = targetClass.fields
            .find { it.type.canonicalText == propertyClass.qualifiedName }
            ?.name

        if (beanFieldName == null) {
            // The fallback name appends "Bean" to the field-name form, so a property whose field
            // name is serverPort gives serverPortBean.
            beanFieldName = targetClass.uniqueFieldName(propertyClass)
                ?: (PropertiesUtil.toFieldName(property) + "Bean")
            val beanInjector = BeanInjector.getInstance(propertyClass.project, targetClass, psiElement)

            beanInjector.injectBean(
                targetClass,
                propertyClass,
                beanFieldName
            ) ?: return null
        }

        val getterCallText = configurationProperty.createGetterCallText(propertyClass)
        // For a non-Java target the Java getter chain is rewritten to property access.
        val getterCall = if (targetClass.isJava()) getterCallText else toKtCall(getterCallText)
        val finalText = beanFieldName + "." + getterCall

        val psiDoc = PsiDocumentManager.getInstance(propertyClass.project)
        // PSI changes made by the injector must be flushed into the document before the typed
        // range is edited directly; a blocked document would reject replaceString.
        psiDoc.doPostponedOperationsAndUnblockDocument(context.document)
        // The typed prefix plus the completed lookup string are replaced by the full expression,
        // for example props.getServer().getPort().
        context.document.replaceString(context.startOffset, context.tailOffset, finalText)
        context.commitDocument()
        return Unit
    }

    /**
     * Each dot-separated getter call becomes its property name, so getServer().getPort() becomes
     * server.port; segments that are not getters stay as they are.
     */
    private fun toKtCall(javaCall: String): String {
        return javaCall
            .split('.')
            .joinToString(".") { part ->
                PropertyUtil.getPropertyName(part)
                    ?.substringBefore('(')
                    ?: part
            }
    }

    /**
     * Inserts value to an object field.
     */
    private fun injectValue(
        psiClass: PsiClass,
        psiElement: PsiElement?,
        property: SpringProperty,
        type: PsiType?,
        defaultValue: String?,
        editor: Editor,
        listener: TemplateEditingListener
    ) {
        val beanInjector = BeanInjector.getInstance(psiClass.project, psiClass, psiElement)
        val fieldName = PropertiesUtil.toFieldName(property)
        val key = property.key
        // The key and the default are joined with a colon, so key server.port with default 8080
        // gives "server.port:8080"; without a default the bare key is passed.
        val literal = if (defaultValue != null) {
            "$key:$defaultValue"
        } else {
            key
        }

        // A null type stays null; otherwise the type is adjusted for the target class's platform
        // before the field is created.
        val adjustedType = type?.let { PlatformSpecificTypeProvider.getPlatformSpecificType(psiClass, it) }
        val psiField = beanInjector.injectApplicationProperty(psiClass, fieldName, literal, adjustedType)
            ?: return
        val uField = psiField.toUElementOfType<UVariable>()
            ?: return
        // The edit template covers only the field's type reference; a field without an explicit
        // type reference gets no template and no listener callback.
        val ranges = listOf(uField.typeReference?.getTextRange() ?: return)

        val sourceElement = uField.sourcePsi ?: return
        sourceElement.runEditTemplate(editor, ranges, listener)
    }

    //Result examples:
    //getProp4().getX().getY()
    //getProp4().getProp4Y()
    private fun ConfigurationProperty.createGetterCallText(propertyClass: PsiClass): String {
        // The getter chain is resolved in order: explicit sourceMethod, then a '#' member in
        // sourceType, then '$'-nested classes, and finally a getter for the property name with the
        // class prefix removed.
        val configurationProperty = this
        val name = configurationProperty.name
        val sourceType = configurationProperty.sourceType
        val annotation = propertyClass.annotations.firstOrNull { it.qualifiedName == "org.springframework.boot.context.properties.ConfigurationProperties" }

        // Without the annotation the prefix is empty, and substringAfter("") keeps the whole name.
        val prefix = annotation?.getStringAttributeValue("prefix") ?: ""

        // restore property name without prefix
        val propPartData = name.substringAfter(prefix).trim('.')

        val fieldName = PropertiesUtil.toFieldName(propPartData)


        var getterCall: String?
        if (configurationProperty.sourceMethod != null) {
            getterCall = configurationProperty.sourceMethod
        } else if (sourceType != null) {
            getterCall = if ('#' in sourceType) {
                // For "a.B#getFoo()" the text before '(' is split into "a.B" and "getFoo", which
                // becomes "foo"; a sourceType with nothing after '#' yields null.
                val getterName = sourceType.substringBefore('(')
                    .split('#', limit = 2)
                    .takeIf { it.size == 2 }
                    ?.getOrNull(1)
                    ?.let { PropertyUtil.getPropertyName(it) ?: it }
                getterName?.let {
                    // When the class has no getter call for the name, a conventional one is
                    // synthesized, such as getFoo().
                    propertyClass.findGetterCall(it) ?: ("get" + it.capitalize() + "()")
                }
            } else if ('$' in sourceType) {
                val fqn = sourceType.replace('$', '.')
                val propParts = propPartData.split('.')
                runCatching {
                    val parts = sourceType.splitWithRanges('$')
                    // For each '$'-separated segment, the dotted name up to that segment's end is
                    // looked up as a class and asked for the getter of the path part at the same
                    // index; classes that are not found are skipped.
                    parts.mapIndexedNotNull { binId, (_, range) ->
                        val binFqn = fqn.substring(0..range.last)
                        val beanClass = ClassFinder.findClass(project, binFqn)
                        beanClass?.findGetterCall(PropertiesUtil.toFieldName(propParts[binId]))
                    }.joinToString(".")
                }.getOrNull()
            } else {
                null
            }
        } else {
            getterCall = null
        }
        // Fallbacks: the bean class's own getter call for the unprefixed field name, or a
        // synthesized getX() call.
        return getterCall ?: propertyClass.findGetterCall(fieldName) ?: ("get" + fieldName.capitalize() + "()")
    }

    private fun createProperty(property: ConfigurationProperty): StubSpringProperty {
        // The stub carries the property name as its key and the getter as its element; no value is
        // passed, so its type is not derived from the value here.
        return StubSpringProperty(property.name, psiElement = property.findGetter())
    }

}
