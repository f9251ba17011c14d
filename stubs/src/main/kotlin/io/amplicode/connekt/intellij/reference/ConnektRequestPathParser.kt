// Stand-in for the Connekt HTTP client plug-in's request path parser: the URL and method of a request call's path string.
package io.amplicode.connekt.intellij.reference

import com.intellij.psi.util.PsiTreeUtil
import io.amplicode.connekt.intellij.script.findPathArgExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtStringTemplateExpression

/** A request's URL (interpolations kept as written) and method (null for a custom one). */
class RequestInfo(val url: String, val method: String?)

object ConnektRequestPathParser {
    /** The request of the call whose path argument is that string, or null when it is no request path. */
    fun parseRequestInfoIfUrlExpression(expression: KtStringTemplateExpression): RequestInfo? {
        val call = PsiTreeUtil.getParentOfType(expression, KtCallExpression::class.java, true) ?: return null
        if (call.findPathArgExpression() != expression) return null
        val method = call.calleeExpression?.text?.takeIf { it != "request" }
        return RequestInfo(expression.text.removeSurrounding("\"\"\"").removeSurrounding("\""), method)
    }
}
