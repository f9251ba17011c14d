// Stand-in for the Terraform plug-in's HCL PSI implementations: each element reads its parts off its syntax tree node;
// blocks and properties put into a body start on their own line, indented two spaces a level, as the host lays them out.
package org.intellij.terraform.hcl.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import org.intellij.terraform.hcl.HCLElementTypes;
import org.intellij.terraform.hcl.psi.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.stream.Collectors;

public class HCLElementImpl extends ASTWrapperPsiElement implements HCLElement {
    public HCLElementImpl(ASTNode node) {
        super(node);
    }

    <T extends PsiElement> List<T> children(Class<T> type) {
        return PsiTreeUtil.getChildrenOfTypeAsList(this, type);
    }

    /** A block or property goes with the line break and indent before it. */
    @Override
    public void delete() {
        ASTNode prev = getNode().getTreePrev();
        if ((this instanceof HCLBlock || this instanceof HCLProperty) && prev != null && prev.getPsi() instanceof PsiWhiteSpace) {
            String text = prev.getText();
            int lineBreak = text.lastIndexOf('\n');
            if (lineBreak == 0) prev.getTreeParent().removeChild(prev);
            else if (lineBreak > 0) ((LeafElement) prev).replaceWithText(text.substring(0, lineBreak));
        }
        super.delete();
    }

    /** A replacing element is laid out at its place as an added one is. */
    @Override
    public PsiElement replace(PsiElement newElement) {
        return layOut(super.replace(newElement));
    }

    /**
     * Lays out an element just put into a file or body: a block or property on a line of its own (a top-level block
     * after a blank line), one space before a new block's body, and each line break in or before it followed by the
     * indent of its level (two spaces for each enclosing object, array or argument list; a closing bracket at its
     * opening line's indent).
     */
    static PsiElement layOut(PsiElement added) {
        ASTNode node = added.getNode();
        if (added instanceof HCLBlock) {
            for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
                if (child.getPsi() instanceof PsiWhiteSpace && !child.getText().equals(" ")) ((LeafElement) child).replaceWithText(" ");
            }
        }
        ASTNode prev = node.getTreePrev();
        if ((added instanceof HCLBlock || added instanceof HCLProperty) && prev != null && !prev.getText().contains("\n")) {
            if (!(prev.getPsi() instanceof PsiWhiteSpace)) node.getTreeParent().addChild(ASTFactory.whitespace("\n"), node);
            else ((LeafElement) prev).replaceWithText("\n");
        }
        prev = node.getTreePrev();
        if (added instanceof HCLBlock && added.getParent() instanceof PsiFile && prev != null && prev.getTreePrev() != null
                && prev.getText().equals("\n")) {
            ((LeafElement) prev).replaceWithText("\n\n"); // a blank line between top-level blocks
        }
        if (prev != null && prev.getPsi() instanceof PsiWhiteSpace) indent(prev);
        indentWithin(node);
        return added;
    }

    private static void indentWithin(ASTNode node) {
        if (node.getPsi() instanceof PsiWhiteSpace) indent(node);
        for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) indentWithin(child);
    }

    private static void indent(ASTNode space) {
        String text = space.getText();
        int lineBreak = text.lastIndexOf('\n');
        if (lineBreak < 0) return;
        int depth = 0;
        for (ASTNode p = space.getTreeParent(); p != null; p = p.getTreeParent()) {
            PsiElement psi = p.getPsi();
            if (psi instanceof HCLObject || psi instanceof HCLArray || psi instanceof HCLParameterList) depth++;
        }
        ASTNode next = space.getTreeNext();
        if (next != null && CLOSING.contains(next.getElementType())) depth--;
        String laidOut = text.substring(0, lineBreak + 1) + "  ".repeat(Math.max(0, depth));
        if (!laidOut.equals(text)) ((LeafElement) space).replaceWithText(laidOut);
    }

    private static final TokenSet CLOSING = TokenSet.create(HCLElementTypes.R_CURLY, HCLElementTypes.R_BRACKET, HCLElementTypes.R_PAREN);

    /** An HCL expression; also the kind of the expressions that have no interface of their own (null, operations, ...). */
    public static class Expression extends HCLElementImpl implements HCLExpression {
        public Expression(ASTNode node) {
            super(node);
        }
    }

    public static class Block extends HCLElementImpl implements HCLBlock {
        public Block(ASTNode node) {
            super(node);
        }

        /** The identifiers and strings before the body. */
        private List<HCLExpression> names() {
            List<HCLExpression> names = children(HCLExpression.class);
            names.removeIf(e -> e instanceof HCLObject);
            return names;
        }

        @Override
        public HCLElement @NotNull [] getNameElements() {
            return names().toArray(new HCLElement[0]);
        }

        @Override
        public @Nullable HCLBlockObject getObject() {
            return findChildByClass(HCLBlockObject.class);
        }

        @Override
        public @NotNull String getFullName() {
            return names().stream().map(HCLElementImpl::unquoted).collect(Collectors.joining(" "));
        }

        /** The last name element, unquoted. */
        @Override
        public String getName() {
            List<HCLExpression> names = names();
            return names.isEmpty() ? null : unquoted(names.get(names.size() - 1));
        }

        @Override
        public PsiElement setName(String name) {
            throw new UnsupportedOperationException("Renaming a block");
        }
    }

    static String unquoted(HCLElement element) {
        return element instanceof HCLStringLiteral literal ? literal.getValue() : element.getText();
    }

    public static class Obj extends Expression implements HCLObject {
        public Obj(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull List<HCLProperty> getPropertyList() {
            return children(HCLProperty.class);
        }

        @Override
        public @NotNull List<HCLBlock> getBlockList() {
            return children(HCLBlock.class);
        }

        @Override
        public @Nullable HCLProperty findProperty(@NotNull String name) {
            return getPropertyList().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
        }

        @Override
        public PsiElement addBefore(PsiElement element, PsiElement anchor) {
            return layOut(super.addBefore(element, anchor));
        }
    }

    public static class BlockObject extends Obj implements HCLBlockObject {
        public BlockObject(ASTNode node) {
            super(node);
        }
    }

    public static class Property extends HCLElementImpl implements HCLProperty {
        public Property(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull String getName() {
            return unquoted(getNameElement());
        }

        @Override
        public PsiElement setName(String name) {
            // Renaming a property throws here, where the plug-in's property takes a new name.
            throw new UnsupportedOperationException("Renaming a property");
        }

        @Override
        public @NotNull HCLExpression getNameElement() {
            return children(HCLExpression.class).get(0);
        }

        @Override
        public @Nullable HCLExpression getValue() {
            List<HCLExpression> parts = children(HCLExpression.class);
            return parts.size() > 1 ? parts.get(1) : null;
        }
    }

    public static class Array extends Expression implements HCLArray {
        public Array(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull List<HCLExpression> getElements() {
            return children(HCLExpression.class);
        }
    }

    public static class StringLiteral extends Expression implements HCLStringLiteral, PsiLanguageInjectionHost {
        public StringLiteral(ASTNode node) {
            super(node);
        }

        /** The text between the quotes, its escapes read. */
        @Override
        public @NotNull String getValue() {
            String text = getText();
            int end = text.length() > 1 && text.endsWith("\"") ? text.length() - 1 : text.length();
            StringBuilder out = new StringBuilder();
            for (int i = 1; i < end; i++) {
                char c = text.charAt(i);
                if (c != '\\' || i + 1 >= end) {
                    out.append(c);
                    continue;
                }
                char e = text.charAt(++i);
                if (e == 'u' && i + 4 < end) {
                    out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(switch (e) {
                        case 'n' -> '\n';
                        case 'r' -> '\r';
                        case 't' -> '\t';
                        default -> e;
                    });
                }
            }
            return out.toString();
        }

        @Override
        public boolean isValidHost() {
            return true;
        }

        @Override
        public PsiLanguageInjectionHost updateText(String text) {
            ((LeafElement) getNode().getFirstChildNode()).replaceWithText(text);
            return this;
        }
    }

    public static class NumberLiteral extends Expression implements HCLNumberLiteral {
        public NumberLiteral(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull Number getValue() {
            String text = getText();
            if (text.contains(".") || text.contains("e") || text.contains("E")) return Double.parseDouble(text);
            long value = Long.parseLong(text);
            return value == (int) value ? (Number) (int) value : (Number) value;
        }
    }

    public static class BooleanLiteral extends Expression implements HCLBooleanLiteral {
        public BooleanLiteral(ASTNode node) {
            super(node);
        }

        @Override
        public boolean getValue() {
            return getText().equals("true");
        }
    }

    public static class Identifier extends Expression implements HCLIdentifier {
        public Identifier(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull String getId() {
            return getText();
        }
    }

    public static class Select extends Expression implements HCLSelectExpression {
        public Select(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull HCLExpression getFrom() {
            return children(HCLExpression.class).get(0);
        }

        @Override
        public @Nullable HCLExpression getField() {
            List<HCLExpression> parts = children(HCLExpression.class);
            return parts.size() > 1 ? parts.get(1) : null;
        }
    }

    public static class IndexSelect extends Select implements HCLIndexSelectExpression {
        public IndexSelect(ASTNode node) {
            super(node);
        }
    }

    public static class MethodCall extends Expression implements HCLMethodCallExpression {
        public MethodCall(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull HCLIdentifier getCallee() {
            return findNotNullChildByClass(HCLIdentifier.class);
        }

        @Override
        public @NotNull HCLParameterList getParameterList() {
            return findNotNullChildByClass(HCLParameterList.class);
        }
    }

    public static class ParameterList extends HCLElementImpl implements HCLParameterList {
        public ParameterList(ASTNode node) {
            super(node);
        }

        @Override
        public @NotNull List<HCLExpression> getElements() {
            return children(HCLExpression.class);
        }
    }
}
