/*
 * Describes a Hibernate custom type class for one entity Java type. The class is held behind a
 * smart pointer, so typeClass can turn null even though the constructor takes a non-null class.
 * The SQL and Java descriptor types are read lazily from the arguments of the first constructor
 * whose super call yields a result. The two descriptor properties only split that cached pair.
 * toAnnotation renders a TypeDef annotation from the name, the class and the defaultForType flag.
 */
package com.telsaria.ampjpb.backend.ed.indexing

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.impl.compiled.ClsMethodImpl
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.JavaPsiConstructorUtil

class HibernateCustomTypeModel(
    private val entityTypeFqn: String,
    typeClass: PsiClass,
    var name: String? = null,
    var defaultForType: Boolean = false) : CustomTypeModel {

    private val classPointer = KotlinAsJavaSmartPointerFactory.createPointer(typeClass);

    val sqlTypeDescriptorFqn: String? by lazy {
        descriptors?.first
    }

    val javaTypeDescriptorFqn: String? by lazy {
        descriptors?.second
    }

    /**
     * Computed once on first access and cached, so later edits to the class are not reflected. It
     * is null when the pointer no longer resolves or when no constructor gives a pair.
     */
    val descriptors: Pair<String?, String?>? by lazy {
        val psiClass = classPointer.element
        psiClass?.constructors?.mapNotNull { getReturnValue(it) }?.firstOrNull();
    }

    // Takes the descriptor types from the arguments of the super constructor call
    private fun getReturnValue(method: PsiMethod): Pair<String?, String?>? {
        // For a compiled library method, its mirror is searched instead, so call expressions can
        // be found in its tree.
        val rightMethod = if (method is ClsMethodImpl) {
            method.mirror as PsiMethod
        } else {
            method;
        };
        val child = rightMethod.let {
            PsiTreeUtil.findChildrenOfType(it, PsiMethodCallExpression::class.java)
        }.firstOrNull { JavaPsiConstructorUtil.isSuperConstructorCall(it) } ?: return null;

        val expressions = child.argumentList.expressions;
        // With one argument, only the Java descriptor is known, giving null to type. With two
        // arguments, they are read as SQL then Java, and an unresolved type on either side makes
        // the whole result null. Any other argument count gives null.
        if (expressions.size == 1) {
            return child.argumentList.expressions[0].type?.let { null to it.canonicalText };
        } else if (expressions.size == 2) {
            return (child.argumentList.expressions[0].type?.canonicalText
                ?: return null) to (child.argumentList.expressions[1].type?.canonicalText ?: return null);
        }
        return null;
    }

    override val javaTypeFqn: String get() = entityTypeFqn;

    override val typeClass: PsiClass?
        get() = classPointer.element;

    fun toAnnotation(): String {
        val typeDefNameStr = if (name != null) "name = \"${name}\", " else "";
        val defaultTypeStr = if (defaultForType) ", defaultForType = ${entityTypeFqn}.class" else "";
        return "@org.hibernate.annotations.TypeDef(${typeDefNameStr}typeClass = ${typeClass?.qualifiedName}.class${defaultTypeStr})";
    }

    override fun toString(): String {
        // Falls back to the default object string once the class no longer resolves.
        return classPointer.element?.qualifiedName ?: super.toString()
    }
}
