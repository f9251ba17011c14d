// Stand-in for the Terraform plug-in's HIL PSI implementations: the expressions of a ${ } interpolation, each reading
// its parts off its syntax tree node.
package org.intellij.terraform.hil.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.intellij.terraform.hcl.HCLElementTypes;
import org.intellij.terraform.hil.psi.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** An HIL expression; also the kind of those that have no interface of their own (operations, literals true and null, ...). */
public class ILElementImpl extends ASTWrapperPsiElement implements ILExpression {
    public ILElementImpl(ASTNode node) {
        super(node);
    }

    List<ILExpression> parts() {
        return PsiTreeUtil.getChildrenOfTypeAsList(this, ILExpression.class);
    }

    public static class Variable extends ILElementImpl implements ILVariable {
        public Variable(ASTNode node) {
            super(node);
        }

        @Override
        public @Nullable PsiElement getId() {
            return findChildByType(HCLElementTypes.ID);
        }
    }

    public static class Literal extends ILElementImpl implements ILLiteralExpression {
        public Literal(ASTNode node) {
            super(node);
        }

        @Override
        public @Nullable PsiElement getDoubleQuotedString() {
            return findChildByType(HCLElementTypes.DOUBLE_QUOTED_STRING);
        }

        @Override
        public @Nullable PsiElement getNumber() {
            return findChildByType(HCLElementTypes.NUMBER);
        }
    }

    public static class Select extends ILElementImpl implements ILSelectExpression {
        public Select(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull ILExpression getFrom() {
            return parts().get(0);
        }

        @Override
        public @Nullable ILExpression getField() {
            List<ILExpression> parts = parts();
            return parts.size() > 1 ? parts.get(1) : null;
        }
    }

    public static class IndexSelect extends Select implements ILIndexSelectExpression {
        public IndexSelect(ASTNode node) {
            super(node);
        }
    }

    public static class MethodCall extends ILElementImpl implements ILMethodCallExpression {
        public MethodCall(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull ILExpression getCallee() {
            return parts().get(0);
        }

        @Override
        public @NotNull ILParameterList getParameterList() {
            return findNotNullChildByClass(ILParameterList.class);
        }
    }

    /** The arguments of a call (not itself an expression). */
    public static class ParameterList extends ASTWrapperPsiElement implements ILParameterList {
        public ParameterList(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull List<ILExpression> getElements() {
            return PsiTreeUtil.getChildrenOfTypeAsList(this, ILExpression.class);
        }
    }
}
