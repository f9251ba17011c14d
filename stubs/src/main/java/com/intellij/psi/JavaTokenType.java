// Stand-in for the IntelliJ Platform's JavaTokenType: the token kinds of Java source.
package com.intellij.psi;

import com.intellij.psi.impl.source.tree.java.JavaElementType.JavaTokenElementType;
import com.intellij.psi.tree.IElementType;

public interface JavaTokenType {
    IElementType IDENTIFIER = new JavaTokenElementType("IDENTIFIER");
    /**
     * One kind for every keyword here; the platform has one token type per keyword, such as
     * CLASS_KEYWORD, and one per operator.
     */
    IElementType KEYWORD = new JavaTokenElementType("KEYWORD");
    IElementType INTEGER_LITERAL = new JavaTokenElementType("INTEGER_LITERAL");
    IElementType LONG_LITERAL = new JavaTokenElementType("LONG_LITERAL");
    IElementType FLOAT_LITERAL = new JavaTokenElementType("FLOAT_LITERAL");
    IElementType DOUBLE_LITERAL = new JavaTokenElementType("DOUBLE_LITERAL");
    IElementType CHARACTER_LITERAL = new JavaTokenElementType("CHARACTER_LITERAL");
    IElementType STRING_LITERAL = new JavaTokenElementType("STRING_LITERAL");
    IElementType TEXT_BLOCK_LITERAL = new JavaTokenElementType("TEXT_BLOCK_LITERAL");
    IElementType TRUE_KEYWORD = new JavaTokenElementType("TRUE_KEYWORD");
    IElementType FALSE_KEYWORD = new JavaTokenElementType("FALSE_KEYWORD");
    IElementType NULL_KEYWORD = new JavaTokenElementType("NULL_KEYWORD");
    IElementType END_OF_LINE_COMMENT = new JavaTokenElementType("END_OF_LINE_COMMENT");
    IElementType C_STYLE_COMMENT = new JavaTokenElementType("C_STYLE_COMMENT");
    IElementType DOC_COMMENT = new JavaTokenElementType("DOC_COMMENT");
    IElementType DOT = new JavaTokenElementType("DOT");
    IElementType SEMICOLON = new JavaTokenElementType("SEMICOLON");
    IElementType COMMA = new JavaTokenElementType("COMMA");
    IElementType LPARENTH = new JavaTokenElementType("LPARENTH");
    IElementType RPARENTH = new JavaTokenElementType("RPARENTH");
    IElementType LBRACE = new JavaTokenElementType("LBRACE");
    IElementType RBRACE = new JavaTokenElementType("RBRACE");
    IElementType LBRACKET = new JavaTokenElementType("LBRACKET");
    IElementType RBRACKET = new JavaTokenElementType("RBRACKET");
    IElementType AT = new JavaTokenElementType("AT");
    IElementType EQ = new JavaTokenElementType("EQ");
    IElementType LT = new JavaTokenElementType("LT");
    IElementType GT = new JavaTokenElementType("GT");
    IElementType QUEST = new JavaTokenElementType("QUEST");
    IElementType ELLIPSIS = new JavaTokenElementType("ELLIPSIS");
    IElementType OPERATOR = new JavaTokenElementType("OPERATOR");
}
