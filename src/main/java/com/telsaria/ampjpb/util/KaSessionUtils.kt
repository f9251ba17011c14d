/*
 * Helpers over the Kotlin Analysis API and PSI for reading types, annotations and constant values,
 * plus helpers for checking nodes in check-box trees. Functions with a KaSession receiver must run
 * inside an analyze block. analyzeDirty opens one that is also allowed inside write actions and on
 * the event thread, and typeSymbol uses it to reach symbols from plain PSI. Several receivers and
 * parameters are unused and kept only so that calls read like session calls, hence the suppressed
 * warnings.
 */
package com.telsaria.ampjpb.util

import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiReferenceExpression
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.treeStructure.Tree
import com.intellij.ide.util.treeView.NodeDescriptor
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.resolution.singleFunctionCallOrNull
import org.jetbrains.kotlin.analysis.api.symbols.KaCallableSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaClassLikeSymbol
import org.jetbrains.kotlin.analysis.api.types.KaClassType
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.analysis.api.types.KaTypeNullability
import org.jetbrains.kotlin.analysis.api.types.symbol
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtTypeReference
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeNode

/** Analysis that may run anywhere: inside a write action and on the event thread too. */
inline fun <R> analyzeDirty(element: KtElement, crossinline action: KaSession.() -> R): R =
    allowAnalysisFromWriteAction { allowAnalysisOnEdt { analyze(element) { action() } } }

/** The qualified name of the class a type names, or null for a type that names no known class. */
fun KaType.asClassFqName(): String? = (this as? KaClassType)?.classId?.asFqNameString()

/**
 * Same as KaType.asClassFqName but takes the type as an argument; it only delegates.
 */
@Suppress("UnusedReceiverParameter")
fun KaSession.asClassFqName(type: KaType): String? = type.asClassFqName()

/** The type argument of a wrapper type such as KClass<T> (the type itself when it has none). */
fun KaType.unwrap(): KaType = (this as? KaClassType)?.typeArguments?.firstOrNull() ?: this

/** The type as source text, with qualified or simple class names. */
@Suppress("UnusedReceiverParameter")
fun KaSession.getText(type: KaType, qualified: Boolean = true): String = type.render(qualified)

/** The same type, nullable or not. */
@Suppress("UnusedReceiverParameter")
fun KaSession.changeNullability(type: KaType, nullable: Boolean): KaType =
    if (type is KaClassType) {
        // Rebuilds a class type with the same class, type arguments and symbol, changing only the
        // nullability. Any other kind of type, such as a type parameter, is returned unchanged.
        KaClassType(
            type.classId, type.typeArguments,
            if (nullable) KaTypeNullability.NULLABLE else KaTypeNullability.NON_NULLABLE,
            type.symbol
        )
    } else type

/** The qualified name of an annotation entry's class. */
fun KaSession.getAnnotationFqName(entry: KtAnnotationEntry): String? =
    entry.typeReference?.type?.symbol?.classId?.asFqNameString()

/** The symbol a call resolves to, when it resolves to a single function. */
fun KaSession.resolveMemberCallSymbol(call: KtElement): KaCallableSymbol? =
    call.resolveToCall()?.singleFunctionCallOrNull()?.symbol

/**
 * The expression a reference to a `val` property stands for: its initializer (followed through further
 * `val` references); any other expression is itself.
 */
@Suppress("UNUSED_PARAMETER")
fun unwrapKotlinValPropertyReference(session: KaSession, expression: KtExpression): KtExpression? {
    // Trace: with val A = "x" and val B = A, the expression B leads to B's initializer A, then to
    // A's initializer "x". That is not a reference, so "x" is returned.
    var current: KtExpression = expression
    // seen ends the loop when the initializers lead back to an expression already visited, for
    // example two vals that refer to each other.
    val seen = HashSet<KtExpression>()
    while (seen.add(current)) {
        // For Consts.B the selector B is resolved; a plain reference is resolved as it is.
        val reference = (current as? KtDotQualifiedExpression)?.selectorExpression ?: current
        val property = (reference as? KtReferenceExpression)?.references?.firstNotNullOfOrNull { it.resolve() as? KtProperty }
        // A var stops the walk because its value can change. An unresolved reference, or one that
        // resolves to something other than a property, also stops it, and the current expression
        // is returned.
        if (property == null || property.isVar) break
        // A val without an initializer, such as one with a custom getter, also stops the walk.
        current = property.initializer ?: break
    }
    return current
}

/** The class the type reference names. */
fun KtTypeReference.typeSymbol(): KaClassLikeSymbol? = analyzeDirty(this) { type.symbol }

/** The enum constant an annotation attribute names (its simple name), e.g. REQUIRED for Propagation.REQUIRED. */
fun PsiAnnotationMemberValue.getEnumValue(): String? =
    (this as? PsiReferenceExpression)?.referenceName ?: text?.substringAfterLast('.')?.takeIf { it.isNotBlank() }

/** The converter or custom type the member is mapped with. */
val PsiMember.converter: CustomTypeModel?
    get() = EntityUtil.getConverter(this)

/** Whether the class is a JPA entity. */
val PsiClass.isEntity: Boolean
    get() = EntityUtil.isEntity(this)

/** The node descriptors of the tree's selected rows. */
fun getSelectedNodes(tree: Tree): List<NodeDescriptor<*>> =
    tree.selectionPaths.orEmpty().mapNotNull { (it.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? NodeDescriptor<*> }

/** The checked nodes below this one, depth first. */
fun CheckedTreeNode.getSelectedNodes(): List<TreeNode> {
    // Pre-order walk of the whole subtree: an unchecked node's children are still visited, and the
    // receiver itself is never included.
    val result = mutableListOf<TreeNode>()
    fun visit(node: TreeNode) {
        for (child in node.children()) {
            if (child is CheckedTreeNode && child.isChecked) result.add(child)
            visit(child)
        }
    }
    visit(this)
    return result
}

/** Checks every node below this one. */
fun selectAllChildNodes(node: CheckedTreeNode) = setChildNodesChecked(node, true)

/** Unchecks every node below this one. */
fun unselectAllChildNodes(node: CheckedTreeNode) = setChildNodesChecked(node, false)

private fun setChildNodesChecked(node: TreeNode, checked: Boolean) {
    // The recursion goes through every child, so checked nodes under plain nodes are reached too.
    // The node passed in keeps its own state.
    for (child in node.children()) {
        if (child is CheckedTreeNode) child.isChecked = checked
        setChildNodesChecked(child, checked)
    }
}

/** The source element an annotation stands for: the Kotlin annotation entry behind a light annotation. */
val com.intellij.psi.PsiAnnotation.originElement: com.intellij.psi.PsiElement?
    get() = if (this is org.jetbrains.kotlin.asJava.elements.KtLightElement<*, *>) kotlinOrigin else this

/** The type of a member: a field's type or a method's return type. */
val com.intellij.psi.PsiMember.type: com.intellij.psi.PsiType?
    get() = when (this) {
        is com.intellij.psi.PsiField -> this.type
        is com.intellij.psi.PsiMethod -> returnType
        else -> null
    }

/** The annotation entry of the declaration whose class has the qualified name, or null. */
fun KaSession.findAnnotation(declaration: org.jetbrains.kotlin.psi.KtAnnotated, annotationFqn: String): KtAnnotationEntry? =
    declaration.annotationEntries.firstOrNull { getAnnotationFqName(it) == annotationFqn }
