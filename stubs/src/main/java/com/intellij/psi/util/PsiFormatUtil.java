// Stand-in for the IntelliJ Platform's PsiFormatUtil: a method as text (name, parameters, types) by option flags.
package com.intellij.psi.util;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.StringJoiner;

public final class PsiFormatUtil extends PsiFormatUtilBase {
    private PsiFormatUtil() {
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface FormatMethodOptions {
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface FormatVariableOptions {
    }

    private static String typeText(PsiType type, int options) {
        if (type == null) return "";
        return (options & SHOW_FQ_CLASS_NAMES) != 0 ? type.getCanonicalText() : type.getPresentableText();
    }

    /**
     * formatMethod ignores SHOW_MODIFIERS in this stub, unlike the IntelliJ Platform, whose
     * formatMethod prints the method's modifiers first when that flag is set.
     */
    public static String formatMethod(PsiMethod method, PsiSubstitutor substitutor, int options, int parameterOptions) {
        StringBuilder sb = new StringBuilder();
        if ((options & SHOW_TYPE) != 0 && (options & TYPE_AFTER) == 0 && !method.isConstructor()) {
            sb.append(typeText(substitutor.substitute(method.getReturnType()), options)).append(' ');
        }
        if ((options & SHOW_NAME) != 0) {
            if ((options & SHOW_FQ_NAME) != 0 && method.getContainingClass() != null) {
                sb.append(method.getContainingClass().getQualifiedName()).append('.');
            }
            sb.append(method.getName());
        }
        if ((options & SHOW_PARAMETERS) != 0) {
            StringJoiner joiner = new StringJoiner(", ", "(", ")");
            for (PsiParameter parameter : method.getParameterList().getParameters()) {
                StringBuilder p = new StringBuilder();
                if ((parameterOptions & SHOW_TYPE) != 0) p.append(typeText(substitutor.substitute(parameter.getType()), parameterOptions));
                if ((parameterOptions & SHOW_NAME) != 0) p.append(p.length() > 0 ? " " : "").append(parameter.getName());
                joiner.add(p);
            }
            sb.append(joiner);
        }
        if ((options & SHOW_TYPE) != 0 && (options & TYPE_AFTER) != 0 && !method.isConstructor()) {
            sb.append(':').append(typeText(substitutor.substitute(method.getReturnType()), options));
        }
        return sb.toString();
    }

    /** A variable as text: its modifiers, type and name as the flags ask (the type first, or after a colon with TYPE_AFTER). */
    public static String formatVariable(com.intellij.psi.PsiVariable variable, int options, PsiSubstitutor substitutor) {
        StringBuilder sb = new StringBuilder();
        if ((options & SHOW_MODIFIERS) != 0 && variable.getModifierList() != null) {
            String modifiers = variable.getModifierList().getText();
            if (modifiers != null && !modifiers.isBlank()) sb.append(modifiers.trim()).append(' ');
        }
        if ((options & SHOW_TYPE) != 0 && (options & TYPE_AFTER) == 0) sb.append(typeText(substitutor.substitute(variable.getType()), options)).append(' ');
        if ((options & SHOW_NAME) != 0) sb.append(variable.getName());
        if ((options & SHOW_TYPE) != 0 && (options & TYPE_AFTER) != 0) sb.append(':').append(typeText(substitutor.substitute(variable.getType()), options));
        return sb.toString().trim();
    }
}
