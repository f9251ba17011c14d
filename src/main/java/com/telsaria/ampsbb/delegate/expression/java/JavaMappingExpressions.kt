/*
 * Holds shared helpers that build Java source text for mapping generators. They cover variable
 * naming, dropping empty Optionals in streams, choosing the stream collect call, and rendering
 * exception creation or throws. generateCollectExpr reads the target class's JDK level through
 * getTargetClass to decide whether a direct Stream.toList() call may be emitted.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.versionAtLeast
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.generateVariableName
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.MethodReferenceExpressionMethod
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdkVersion
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

fun ExpressionMethod.variableName(project: Project, type: PsiType): String {
    // The method reference's variableInitName wins when it is set. Otherwise the name is the
    // decapitalized simple class name of the unwrapped type, so OrderDto gives orderDto.
    return generateVariableName(project) {
        if (this is MethodReferenceExpressionMethod && variableInitName != null) {
            variableInitName
        } else {
            Fqn.ofType(type.unwrapType(project)).className.decapitalize()
        }
    }
}

internal fun unwrapOptionalForCollection(mapperMethodExpression: ExpressionMethod, isPreview: Boolean): String {
    if (!mapperMethodExpression.unwrapOptional) {
        return ""
    }
    // The leading empty line makes the text start with a newline, so these calls continue the
    // stream chain on their own lines after map(...).
    return """
            
            .filter(${PsiHelper.fqn("java.util.Optional", isPreview)}::isPresent)
			.map(${PsiHelper.fqn("java.util.Optional", isPreview)}::get)
        """.trimIndent()
}

internal fun generateCollectExpr(mutableContext: MutableDelegateContext, isPreview: Boolean, toType: PsiType): String {
    val toClassName = Fqn.ofFullName(toType.canonicalText).externalFullName
    // List, Collection and Iterable map to toList and Set maps to toSet. Any other target becomes
    // a constructor reference to its own class for toCollection.
    val toMethod = when (toClassName) {
        CommonClassFqn.LIST.java,
        CommonClassFqn.COLLECTION.java,
        CommonClassFqn.ITERABLE.java -> ".toList()"
        CommonClassFqn.SET.java -> ".toSet()"
        else -> "${PsiHelper.fqn(toClassName, isPreview)}::new"
    }
    // Stream.toList() is only available from JDK 16
    val simpleCall = when (toClassName) {
        // Only List, Collection and Iterable targets may use the direct call, and only when the
        // target class is known and is at JDK 16 or above. A Set target never does.
        CommonClassFqn.LIST.java,
        CommonClassFqn.COLLECTION.java,
        CommonClassFqn.ITERABLE.java -> mutableContext.getTargetClass()?.versionAtLeast(JavaSdkVersion.JDK_16) == true
        else -> false
    }
    return when {
        simpleCall -> toMethod
        else -> {
            val toInterface = toClassName == CommonClassFqn.LIST.java
                    || toClassName == CommonClassFqn.SET.java
                    || toClassName == CommonClassFqn.ITERABLE.java
                    || toClassName == CommonClassFqn.COLLECTION.java
            val collectorsFqn = PsiHelper.fqn("java.util.stream.Collectors", isPreview)
            // For example, a Set target gives ".collect(Collectors.toSet())", while a LinkedList
            // target gives ".collect(Collectors.toCollection(LinkedList::new))".
            if (toInterface) {
                ".collect($collectorsFqn$toMethod)"
            } else {
                ".collect($collectorsFqn.toCollection($toMethod))"
            }

        }
    }
}

fun orElseThrowExceptionJavaSource(ifNotPresentException: ExceptionModel): String {
    // Renders "orElseThrow(() -> new X(...))", with a line break and indentation before the new
    // expression.
    return "orElseThrow(() ->\n                " +
            newExceptionJavaSource(ifNotPresentException) + ")"
}

fun throwExceptionJavaSource(ifNotPresentException: ExceptionModel): String {
    return "throw " +
            newExceptionJavaSource(ifNotPresentException)
}
fun newExceptionJavaSource(ifNotPresentException: ExceptionModel): String {
    // The arguments are joined verbatim with ", ", so each must already be valid Java source. An
    // empty array gives "new X()".
    return "new ${ifNotPresentException.fqn}(${
        ifNotPresentException.args.joinToString(
            ", "
        )
    })"
}

private fun MutableDelegateContext.getTargetClass(): PsiClass? {
    // Returns null when the context has no target, the target has no element, or the element is
    // not a SelectClassDescriptor.
    val target: DelegateElementModel = context.target ?: return null
    val element: DelegateElement = target.element ?: return null
    return (element as? SelectClassDescriptor)?.psiClass
}
