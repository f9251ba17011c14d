// Stand-in for the Terraform plug-in's HCL and HIL element types: the tokens and the node kinds, each node kind with its PSI class.
package org.intellij.terraform.hcl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.intellij.terraform.config.TerraformLanguage;
import org.intellij.terraform.hcl.psi.impl.HCLElementImpl;
import org.intellij.terraform.hil.HILLanguage;
import org.intellij.terraform.hil.psi.impl.ILElementImpl;

import java.util.Map;
import java.util.function.Function;

public final class HCLElementTypes {
    private HCLElementTypes() {
    }

    /** A node kind and how its PSI element is made. */
    public static final class NodeType extends IElementType {
        /**
         * Each kind carries its PSI constructor in this stub, where the plug-in's generated
         * factory picks the PSI class by comparing the element type.
         */
        final Function<ASTNode, PsiElement> psi;

        NodeType(String name, Language language, Function<ASTNode, PsiElement> psi) {
            super(name, language);
            this.psi = psi;
        }
    }

    /**
     * Tokens are plain IElementType objects here, where the plug-in uses its own token-type class.
     */
    private static IElementType token(String name) {
        return new IElementType(name, TerraformLanguage.INSTANCE);
    }

    private static NodeType node(String name, Function<ASTNode, PsiElement> psi) {
        return new NodeType(name, TerraformLanguage.INSTANCE, psi);
    }

    private static NodeType il(String name, Function<ASTNode, PsiElement> psi) {
        return new NodeType(name, HILLanguage.INSTANCE, psi);
    }

    public static final IElementType ID = token("ID");
    public static final IElementType NUMBER = token("NUMBER");
    public static final IElementType DOUBLE_QUOTED_STRING = token("DOUBLE_QUOTED_STRING");
    public static final IElementType HEREDOC = token("HEREDOC");
    public static final IElementType LINE_COMMENT = token("LINE_COMMENT");
    public static final IElementType BLOCK_COMMENT = token("BLOCK_COMMENT");
    public static final IElementType L_CURLY = token("{");
    public static final IElementType R_CURLY = token("}");
    public static final IElementType L_BRACKET = token("[");
    public static final IElementType R_BRACKET = token("]");
    public static final IElementType L_PAREN = token("(");
    public static final IElementType R_PAREN = token(")");
    public static final IElementType EQUALS = token("=");
    public static final IElementType COMMA = token(",");
    public static final IElementType DOT = token(".");
    public static final IElementType COLON = token(":");
    public static final IElementType QUESTION = token("?");
    /**
     * One token stands for every operator in this stub, while the plug-in's lexer gives each
     * operator its own type, such as OP_PLUS.
     */
    public static final IElementType OP = token("OP");
    /** Text of an interpolated string outside its ${ }. */
    public static final IElementType TEMPLATE_TEXT = token("TEMPLATE_TEXT");
    public static final IElementType INTERPOLATION_START = token("${");

    public static final NodeType BLOCK = node("BLOCK", HCLElementImpl.Block::new);
    public static final NodeType BLOCK_OBJECT = node("BLOCK_OBJECT", HCLElementImpl.BlockObject::new);
    public static final NodeType OBJECT = node("OBJECT", HCLElementImpl.Obj::new);
    public static final NodeType PROPERTY = node("PROPERTY", HCLElementImpl.Property::new);
    public static final NodeType ARRAY = node("ARRAY", HCLElementImpl.Array::new);
    public static final NodeType STRING_LITERAL = node("STRING_LITERAL", HCLElementImpl.StringLiteral::new);
    public static final NodeType NUMBER_LITERAL = node("NUMBER_LITERAL", HCLElementImpl.NumberLiteral::new);
    public static final NodeType BOOLEAN_LITERAL = node("BOOLEAN_LITERAL", HCLElementImpl.BooleanLiteral::new);
    public static final NodeType IDENTIFIER = node("IDENTIFIER", HCLElementImpl.Identifier::new);
    public static final NodeType SELECT_EXPRESSION = node("SELECT_EXPRESSION", HCLElementImpl.Select::new);
    public static final NodeType INDEX_SELECT_EXPRESSION = node("INDEX_SELECT_EXPRESSION", HCLElementImpl.IndexSelect::new);
    public static final NodeType METHOD_CALL_EXPRESSION = node("METHOD_CALL_EXPRESSION", HCLElementImpl.MethodCall::new);
    public static final NodeType PARAMETER_LIST = node("PARAMETER_LIST", HCLElementImpl.ParameterList::new);
    /** Any other expression: null, a heredoc, an operation, a conditional, a for expression, parentheses. */
    public static final NodeType EXPRESSION = node("EXPRESSION", HCLElementImpl.Expression::new);

    public static final NodeType IL_VARIABLE = il("IL_VARIABLE", ILElementImpl.Variable::new);
    public static final NodeType IL_LITERAL = il("IL_LITERAL", ILElementImpl.Literal::new);
    public static final NodeType IL_SELECT = il("IL_SELECT", ILElementImpl.Select::new);
    public static final NodeType IL_INDEX_SELECT = il("IL_INDEX_SELECT", ILElementImpl.IndexSelect::new);
    public static final NodeType IL_METHOD_CALL = il("IL_METHOD_CALL", ILElementImpl.MethodCall::new);
    public static final NodeType IL_PARAMETER_LIST = il("IL_PARAMETER_LIST", ILElementImpl.ParameterList::new);
    public static final NodeType IL_EXPRESSION = il("IL_EXPRESSION", ILElementImpl::new);

    /** The HIL kind of each HCL kind in an interpolation; the others are plain HIL expressions. */
    static final Map<IElementType, NodeType> IN_HIL = Map.of(IDENTIFIER, IL_VARIABLE, STRING_LITERAL, IL_LITERAL,
            NUMBER_LITERAL, IL_LITERAL, SELECT_EXPRESSION, IL_SELECT, INDEX_SELECT_EXPRESSION, IL_INDEX_SELECT,
            METHOD_CALL_EXPRESSION, IL_METHOD_CALL, PARAMETER_LIST, IL_PARAMETER_LIST);
}
