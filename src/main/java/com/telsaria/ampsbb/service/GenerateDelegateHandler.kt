/*
 * Writes the delegate as Java source text and parses it with the project's element factory. The
 * result copies the delegate's type parameters, return type, parameters and throws clause.
 */
package com.telsaria.ampsbb.service

import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiTypes

/**
 * Builds Java delegate methods: a public method with the delegate's signature whose body calls the
 * same method on a field.
 */
object GenerateDelegateHandler {

    /**
     * The delegate is not added to any class; without a field the call is left unqualified.
     */
    fun generateDelegate(field: PsiField?, method: PsiMethod): PsiMethod {
        // Parameter names are used twice: in the declared signature and as the forwarded call's
        // arguments.
        val parameters = method.parameterList.parameters
        // For field "repo" the call becomes "repo.find(name)"; without a field it is "find(name)".
        val qualifier = field?.name?.let { "$it." } ?: ""
        val call = qualifier + method.name + parameters.joinToString(", ", "(", ")") { it.name ?: "" }
        // A null return type, as a constructor has, is treated as void.
        val returnType = method.returnType ?: PsiTypes.voidType()
        // Void methods only make the call; all others return its result.
        val body = if (returnType == PsiTypes.voidType()) "$call;" else "return $call;"
        // The type parameter text keeps its angle brackets, e.g. "<T> ", and is placed before the
        // return type.
        val typeParameters = method.typeParameterList?.text?.takeIf { it.isNotBlank() }?.let { "$it " } ?: ""
        val signature = parameters.joinToString(", ") { "${it.type.canonicalText} ${it.name}" }
        // With no thrown types the clause is empty; otherwise, e.g., " throws IOException,
        // SQLException".
        val throwsClause = method.throwsList.referencedTypes.takeIf { it.isNotEmpty() }
            ?.joinToString(", ", " throws ") { it.canonicalText } ?: ""
        val text = "public $typeParameters${returnType.canonicalText} ${method.name}($signature)$throwsClause {\n$body\n}"
        // The field serves as the context for parsing, so type names in the text resolve as they
        // would next to the field.
        return JavaPsiFacade.getElementFactory(method.project).createMethodFromText(text, field)
    }
}
