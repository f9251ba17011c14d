// Stand-in for the Terraform plug-in's HCL and HIL parsers: blocks, properties and expressions of an HCL file, or the
// ${ } expressions of an interpolated string as HIL nodes.
package org.intellij.terraform.hcl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import static org.intellij.terraform.hcl.HCLElementTypes.*;

final class HCLParser implements PsiParser {
    private final boolean hil;
    private PsiBuilder b;

    HCLParser(boolean hil) {
        this.hil = hil;
    }

    @Override
    public ASTNode parse(IElementType root, PsiBuilder builder) {
        b = builder;
        PsiBuilder.Marker file = b.mark();
        while (!b.eof()) {
            if (!hil) {
                bodyItem();
            } else if (at(INTERPOLATION_START)) {
                PsiBuilder.Marker m = b.mark();
                b.advanceLexer();
                expression();
                expect(R_CURLY);
                m.done(IL_EXPRESSION);
            } else {
                b.advanceLexer();
            }
        }
        file.done(root);
        return b.getTreeBuilt();
    }

    private boolean at(IElementType type) {
        return b.getTokenType() == type;
    }

    private boolean atOp(String op) {
        return at(OP) && op.equals(b.getTokenText());
    }

    private boolean atWord(String word) {
        return at(ID) && word.equals(b.getTokenText());
    }

    private void done(PsiBuilder.Marker m, IElementType type) {
        m.done(hil ? IN_HIL.getOrDefault(type, IL_EXPRESSION) : type);
    }

    /** One token as a node of its own. */
    private void leaf(IElementType type) {
        PsiBuilder.Marker m = b.mark();
        b.advanceLexer();
        done(m, type);
    }

    private void expect(IElementType type) {
        if (at(type)) b.advanceLexer();
        else b.error(type + " expected");
    }

    private void skipUnexpected() {
        String text = b.getTokenText();
        PsiBuilder.Marker m = b.mark();
        b.advanceLexer();
        m.error("Unexpected " + text);
    }

    /** A property (name = value) or a block (name elements and a body) of a file or block body. */
    private void bodyItem() {
        if (at(ID) && b.lookAhead(1) == EQUALS) {
            PsiBuilder.Marker m = b.mark();
            leaf(IDENTIFIER);
            b.advanceLexer();
            expression();
            m.done(PROPERTY);
        } else if (at(ID) || at(DOUBLE_QUOTED_STRING)) {
            PsiBuilder.Marker m = b.mark();
            while (at(ID) || at(DOUBLE_QUOTED_STRING)) leaf(at(ID) ? IDENTIFIER : STRING_LITERAL);
            if (!at(L_CURLY)) {
                m.error("{ expected");
                return;
            }
            PsiBuilder.Marker body = b.mark();
            b.advanceLexer();
            while (!b.eof() && !at(R_CURLY)) bodyItem();
            expect(R_CURLY);
            body.done(BLOCK_OBJECT);
            m.done(BLOCK);
        } else {
            skipUnexpected();
        }
    }

    private void expression() {
        PsiBuilder.Marker m = b.mark();
        operation();
        if (at(QUESTION)) {
            b.advanceLexer();
            expression();
            expect(COLON);
            expression();
            done(m, EXPRESSION);
        } else {
            m.drop();
        }
    }

    private void operation() {
        PsiBuilder.Marker m = b.mark();
        unary();
        boolean binary = false;
        // Binary operators are taken left to right at one level with no precedence, so a + b * c
        // gives one EXPRESSION with three operands. The plug-in's grammar ranks operators and
        // nests binary expressions.
        while (at(OP) && !atOp("!") && !atOp("...")) {
            b.advanceLexer();
            unary();
            binary = true;
        }
        if (binary) done(m, EXPRESSION);
        else m.drop();
    }

    private void unary() {
        if (atOp("!") || atOp("-")) {
            PsiBuilder.Marker m = b.mark();
            b.advanceLexer();
            unary();
            done(m, EXPRESSION);
            return;
        }
        PsiBuilder.Marker m = b.mark();
        if (!primary()) {
            m.drop();
            return;
        }
        while (at(DOT) || at(L_BRACKET)) {
            if (at(DOT)) {
                b.advanceLexer();
                if (at(ID)) leaf(IDENTIFIER);
                else if (at(NUMBER)) leaf(NUMBER_LITERAL);
                else if (atOp("*")) b.advanceLexer();
                done(m, SELECT_EXPRESSION);
            } else {
                b.advanceLexer();
                if (atOp("*")) b.advanceLexer();
                else expression();
                expect(R_BRACKET);
                done(m, INDEX_SELECT_EXPRESSION);
            }
            m = m.precede();
        }
        m.drop();
    }

    private boolean primary() {
        if (at(NUMBER)) leaf(NUMBER_LITERAL);
        else if (at(DOUBLE_QUOTED_STRING)) leaf(STRING_LITERAL);
        else if (at(HEREDOC) || atWord("null")) leaf(EXPRESSION);
        else if (atWord("true") || atWord("false")) leaf(BOOLEAN_LITERAL);
        else if (at(ID) && b.lookAhead(1) == L_PAREN) call();
        else if (at(ID)) leaf(IDENTIFIER);
        else if (at(L_CURLY)) collection(L_CURLY, R_CURLY, OBJECT);
        else if (at(L_BRACKET)) collection(L_BRACKET, R_BRACKET, ARRAY);
        else if (at(L_PAREN)) {
            PsiBuilder.Marker m = b.mark();
            b.advanceLexer();
            expression();
            expect(R_PAREN);
            done(m, EXPRESSION);
        } else {
            b.error("Expression expected");
            return false;
        }
        return true;
    }

    private void call() {
        PsiBuilder.Marker m = b.mark();
        leaf(IDENTIFIER);
        PsiBuilder.Marker list = b.mark();
        b.advanceLexer();
        elements(R_PAREN, false);
        done(list, PARAMETER_LIST);
        done(m, METHOD_CALL_EXPRESSION);
    }

    /** An object ({ key = value, ... }) or array ([ a, b ]); a for expression in either is kept whole. */
    private void collection(IElementType open, IElementType close, IElementType type) {
        PsiBuilder.Marker m = b.mark();
        b.advanceLexer();
        if (atWord("for")) {
            // A for expression is skipped to its matching closing bracket and kept as one
            // EXPRESSION with no inner nodes, where the plug-in builds a for expression with parts
            // of its own.
            for (int depth = 1; !b.eof() && depth > 0; b.advanceLexer()) {
                if (at(L_CURLY) || at(L_BRACKET) || at(L_PAREN)) depth++;
                else if (at(R_CURLY) || at(R_BRACKET) || at(R_PAREN)) depth--;
            }
            done(m, EXPRESSION);
            return;
        }
        elements(close, open == L_CURLY);
        done(m, type);
    }

    /** Elements up to the closing token, with commas between; in an object each is a property (key = value or key: value). */
    private void elements(IElementType close, boolean properties) {
        while (!b.eof() && !at(close)) {
            int before = b.getCurrentOffset();
            PsiBuilder.Marker property = b.mark();
            if (properties && at(ID) && (b.lookAhead(1) == EQUALS || b.lookAhead(1) == COLON)) leaf(IDENTIFIER);
            else expression();
            if (properties && (at(EQUALS) || at(COLON))) {
                b.advanceLexer();
                expression();
                done(property, PROPERTY);
            } else {
                property.drop();
            }
            if (atOp("...")) b.advanceLexer();
            if (at(COMMA)) b.advanceLexer();
            if (b.getCurrentOffset() == before) skipUnexpected();
        }
        expect(close);
    }
}
