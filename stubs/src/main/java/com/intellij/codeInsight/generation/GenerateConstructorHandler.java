// Stand-in for the IntelliJ Platform's GenerateConstructorHandler: constructor prototypes calling a base constructor.
package com.intellij.codeInsight.generation;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;

import java.util.StringJoiner;

public class GenerateConstructorHandler {
    /** A public constructor taking the base constructor's parameters and the fields, passing the first to super(...). */
    public static PsiMethod generateConstructorPrototype(PsiClass aClass, PsiMethod baseConstructor, boolean copyJavaDoc, PsiField[] fields) {
        // The copyJavaDoc flag is ignored, so no Javadoc is copied from the base constructor as
        // the platform does on request.
        StringJoiner parameters = new StringJoiner(", ");
        StringJoiner superArguments = new StringJoiner(", ");
        if (baseConstructor != null) {
            for (PsiParameter parameter : baseConstructor.getParameterList().getParameters()) {
                parameters.add(parameter.getType().getCanonicalText() + " " + parameter.getName());
                superArguments.add(parameter.getName());
            }
        }
        StringBuilder body = new StringBuilder();
        if (baseConstructor != null && baseConstructor.getParameterList().getParametersCount() > 0) body.append("super(").append(superArguments).append(");\n");
        for (PsiField field : fields) {
            parameters.add(field.getType().getCanonicalText() + " " + field.getName());
            body.append("this.").append(field.getName()).append(" = ").append(field.getName()).append(";\n");
        }
        String text = "public " + aClass.getName() + "(" + parameters + ") {\n" + body + "}";
        return JavaPsiFacade.getElementFactory(aClass.getProject()).createMethodFromText(text, aClass);
    }
}
