/*
 * Project service that reads and writes the value behind a PSI element. Reading asks each
 * registered PsiElementValueResolver whose element type fits, keeps the first non-null
 * PsiValueHolder and caches it on the element. Writing resolves that holder first and then edits
 * source in the first place that applies: the queried element when a TemplateHelper exists and the
 * holder's element is not writable, a PropertyValueHolder's Spring property, a @Value annotation
 * on the holder's element, or the holder's element as a UAST expression. The companion functions
 * only look up the service and delegate.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampintellij.asPsiCacheDependency
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.generate.UastCodeGenerationPlugin
import org.jetbrains.uast.generate.getUastElementFactory

@Service(Service.Level.PROJECT)
class PsiValueProvider(val project: Project) {

    companion object {
        /**
         * Key under which CachedValuesManager stores each element's resolved holder.
         */
        val VALUE_WITH_HOLDER_KEY = Key.create<CachedValue<PsiValueHolder>>("valueWithHolder")

        fun getInstance(project: Project): PsiValueProvider = project.service()

        @Suppress("unused")
        fun PsiElement.resolvedValueWithHolder(): PsiValueHolder? = getInstance(project)
            .resolvedValueWithHolder(this)

        @Suppress("unused")
        fun PsiElement.writeValueToValueHolder(value: Any?): PsiValueHolder? = getInstance(project)
            .writeValueToValueHolder(this, value)

        @Suppress("MemberVisibilityCanBePrivate")
        fun PsiElement.resolvedValue(): Any? = getInstance(project)
            .resolvedValueWithHolder(this)
            ?.value

        /* The same with the element passed in, e.g. PsiValueProvider.resolvedValue(expression). */
        @JvmName("resolvedValueWithHolderOf")
        fun resolvedValueWithHolder(psiElement: PsiElement): PsiValueHolder? = psiElement.resolvedValueWithHolder()

        @JvmName("writeValueToValueHolderOf")
        fun writeValueToValueHolder(psiElement: PsiElement, value: Any?): PsiValueHolder? = psiElement.writeValueToValueHolder(value)

        @JvmName("resolvedValueOf")
        fun resolvedValue(psiElement: PsiElement): Any? = psiElement.resolvedValue()
    }

    fun <T : PsiElement> resolvedValueWithHolder(psiElement: T): PsiValueHolder? {
        // The result stays cached until a dependency built from the queried element, or from the
        // holder's element when there is one, changes; a reference resolver calls back into this
        // method for its target, so each step of a reference chain is cached separately.
        return CachedValuesManager.getCachedValue(psiElement, VALUE_WITH_HOLDER_KEY) {
            // Keeps resolvers whose declared type is the element's class or a supertype of it,
            // e.g. a PsiReferenceExpression resolver matches any class implementing that
            // interface.
            val resolvers = PsiElementValueResolver.EP.extensions.filterIsInstance<PsiElementValueResolver<PsiElement>>()
                .filter { it.psiElementType().isAssignableFrom(psiElement.javaClass) }
            // Extension order sets priority: the first resolver returning a holder wins and later
            // ones are not called.
            val valueHolder = resolvers.firstNotNullOfOrNull { it.resolve(psiElement) }

            CachedValueProvider.Result.create(
                valueHolder,
                *listOfNotNull(
                    psiElement.asPsiCacheDependency(),
                    valueHolder?.psiElement?.asPsiCacheDependency()
                ).toTypedArray()
            )
        }
    }

    /**
     * Returns a holder for the new value, or null when no path applies or a UAST step fails; the
     * PropertyValueHolder path returns the existing holder.
     */
    fun <T : PsiElement> writeValueToValueHolder(psiElement: T, value: Any?): PsiValueHolder? {
        val valueHolder = resolvedValueWithHolder(psiElement)
        val templateHelper = TemplateHelper.getInstance(psiElement)

        // Checked first, so it wins over every other path; a null holder or element counts as not
        // writable, and the queried element itself is replaced.
        if (templateHelper != null && valueHolder?.psiElement?.isNavigationElementWritable() != true) {
            val psiElementUElement = psiElement.toUElement()
                ?: return null
            val uastElementFactory = psiElementUElement.getUastElementFactory(project)
                ?: return null
            // For Java, a semicolon is added when the replaced text ends with one, e.g. 8080
            // replacing text ending in ';' gives "8080;".
            val generatedTypeAndSetupExpressions = uastElementFactory.createSimpleReference(value.quoteValue().addSemicolonForJavaIfNeed(psiElement), psiElementUElement.sourcePsi)
                ?: return null
            val resultCall = psiElementUElement.replaceElement(generatedTypeAndSetupExpressions) as USimpleNameReferenceExpression?
                ?: return null
            val newElement = resultCall.javaPsi
                ?: return null
            return PsiValueHolder(newElement, value)
        }
        if (valueHolder is PropertyValueHolder) {
            valueHolder.springProperty?.let { springProperty ->
                springProperty.value = value.toString().trim('"')
            }
            return valueHolder
        }

        val psiValue = valueHolder?.psiElement
        // The annotation's value attribute is rewritten in place and the holder keeps pointing at
        // the same element.
        if (psiValue is PsiModifierListOwner && psiValue.hasAnnotation("org.springframework.beans.factory.annotation.Value")) {
            with(SpringAnnotationUtil) { psiValue.setAnnotationValue("org.springframework.beans.factory.annotation.Value", "value", value.quoteValue()) }
            return PsiValueHolder(psiValue, value)
        }


        // Last path: the holder's element is replaced by a reference built from the value; a
        // non-expression element or a null holder ends in null.
        val uElement = psiValue?.toUElement()
        if (uElement is UExpression) {
            val uastElementFactory = uElement.getUastElementFactory(project)
                ?: return null
            val generatedTypeAndSetupExpressions = uastElementFactory.createSimpleReference(value.quoteValue(), uElement.sourcePsi)
                ?: return null
            val resultCall = uElement.replaceElement(generatedTypeAndSetupExpressions) as USimpleNameReferenceExpression?
                ?: return null
            return PsiValueHolder(resultCall.javaPsi, value)
        }

        return null
    }

    /**
     * Replaces through the code generation plugin for the element's language; a missing plugin or
     * failed replacement logs a warning and yields null.
     */
    private fun UElement.replaceElement(newElement: USimpleNameReferenceExpression): UElement? {
        if (this == newElement) {
            return newElement
        }

        val factoryPlugin = UastCodeGenerationPlugin.byLanguage(this.lang)
        val resultCall = factoryPlugin?.replace(this, newElement, USimpleNameReferenceExpression::class.java)

        if (resultCall == null) {
            Logger.getInstance(UastCodeGenerationPlugin::class.java)
                .warn("failed replacing the $this with $newElement")
        }

        return resultCall
    }

    /**
     * Renders the value as source text: null and the string "null" both give null, anything else
     * its toString, e.g. the Int 8080 gives 8080.
     */
    private fun Any?.quoteValue(): String {
        return when {
            this == null               -> "null"
            this == "null"             -> "null"
        else                       -> this.toString()
        }
    }

    /**
     * Text already ending in ';', or a non-Java element, is left unchanged.
     */
    private fun String.addSemicolonForJavaIfNeed(modifyingPsi: PsiElement): String {
        return if (endsWith(';') || modifyingPsi.language != JavaLanguage.INSTANCE)
            this
        else if (modifyingPsi.text.endsWith(';'))
            "$this;"
        else
            this
    }
}
