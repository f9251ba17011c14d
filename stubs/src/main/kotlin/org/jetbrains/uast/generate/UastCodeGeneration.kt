// Stand-in for UAST's code generation: per-language element factories and replacing elements.
package org.jetbrains.uast.generate

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.lang.java.JavaLanguage
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.toUElement

interface UastElementFactory {
    fun createSimpleReference(name: String, context: PsiElement?): USimpleNameReferenceExpression?
    fun createStringLiteralExpression(text: String, context: PsiElement?): ULiteralExpression?
}

interface UastCodeGenerationPlugin {
    val language: Language
    fun getElementFactory(project: Project): UastElementFactory
    fun <T : UElement> replace(oldElement: UElement, newElement: T, elementType: Class<T>): T?
    fun <T : UElement> replace(oldElement: UElement, newElement: PsiElement, elementType: Class<T>): T? =
        newElement.toUElement(elementType)?.let { replace(oldElement, it, elementType) }

    companion object {
        private val plugins = mutableListOf<UastCodeGenerationPlugin>(JavaUastCodeGenerationPlugin)

        /** Lets another language's stand-in generate its code. */
        @JvmStatic
        fun register(plugin: UastCodeGenerationPlugin) {
            synchronized(plugins) { plugins += plugin }
        }

        @JvmStatic
        fun byLanguage(language: Language): UastCodeGenerationPlugin? = synchronized(plugins) { plugins.firstOrNull { it.language == language } }
    }
}

/** Java: elements made from text by the Java element factory, replacing the old element's PSI. */
object JavaUastCodeGenerationPlugin : UastCodeGenerationPlugin {
    override val language: Language
        get() = JavaLanguage.INSTANCE

    override fun getElementFactory(project: Project): UastElementFactory = object : UastElementFactory {
        override fun createSimpleReference(name: String, context: PsiElement?): USimpleNameReferenceExpression? =
            JavaPsiFacade.getElementFactory(project).createExpressionFromText(name, context).toUElement(USimpleNameReferenceExpression::class.java)

        override fun createStringLiteralExpression(text: String, context: PsiElement?): ULiteralExpression? {
            val quoted = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
            return JavaPsiFacade.getElementFactory(project).createExpressionFromText(quoted, context).toUElement(ULiteralExpression::class.java)
        }
    }

    override fun <T : UElement> replace(oldElement: UElement, newElement: T, elementType: Class<T>): T? {
        val oldPsi = oldElement.sourcePsi ?: return null
        val newPsi = newElement.sourcePsi ?: return null
        return oldPsi.replace(newPsi).toUElement(elementType)
    }
}

fun UElement.getUastElementFactory(project: Project): UastElementFactory? =
    UastCodeGenerationPlugin.byLanguage(lang)?.getElementFactory(project)

fun <T : UElement> UElement.replace(newElement: T): T? {
    return UastCodeGenerationPlugin.byLanguage(lang)?.replace(this, newElement, newElement.javaClass)
}
