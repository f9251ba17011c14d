// Stand-in for the InspectionGadgets EqualsWhichDoesntCheckParameterClassInspection: equals(Object) methods that never
// look at the class of their parameter (no instanceof, no getClass(), no Class.isInstance).
package com.siyeh.ig.bugs;

import com.intellij.psi.PsiClassObjectAccessExpression;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.util.PsiTreeUtil;
import com.siyeh.ig.BaseInspection;
import com.siyeh.ig.BaseInspectionVisitor;

public class EqualsWhichDoesntCheckParameterClassInspection extends BaseInspection {
    @Override
    protected String buildErrorString(Object... infos) {
        return "'equals()' should check the class of its parameter";
    }

    @Override
    public BaseInspectionVisitor buildVisitor() {
        return new EqualsWhichDoesntCheckParameterClassVisitor();
    }

    protected static class EqualsWhichDoesntCheckParameterClassVisitor extends BaseInspectionVisitor {
        public EqualsWhichDoesntCheckParameterClassVisitor() {
        }

        @Override
        public void visitMethod(PsiMethod method) {
            if (!"equals".equals(method.getName()) || method.getBody() == null) return;
            PsiParameter[] parameters = method.getParameterList().getParameters();
            if (parameters.length != 1 || !parameters[0].getType().equalsToText("java.lang.Object")) return;
            if (method.getReturnType() == null || !method.getReturnType().equals(PsiTypes.booleanType())) return;
            String body = method.getBody().getText();
            // The body is searched as plain text, so these words also count inside a comment or a
            // string literal, and they need not involve the parameter at all. The
            // InspectionGadgets inspection examines the expressions themselves.
            if (body.contains("instanceof") || body.contains("getClass()") || body.contains("isInstance(")
                    || body.contains("reflectionEquals(") || body.contains("getUserClass(")
                    || PsiTreeUtil.findChildOfType(method.getBody(), PsiClassObjectAccessExpression.class) != null) {
                return;
            }
            for (PsiMethodCallExpression call : PsiTreeUtil.findChildrenOfType(method.getBody(), PsiMethodCallExpression.class)) {
                if ("equals".equals(call.getMethodExpression().getReferenceName()) && call.getMethodExpression().getQualifierExpression() != null
                        && "super".equals(call.getMethodExpression().getQualifierExpression().getText())) {
                    return;
                }
            }
            registerMethodError(method);
        }
    }
}
