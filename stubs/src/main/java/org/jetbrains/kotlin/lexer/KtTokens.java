// Stand-in for the Kotlin plug-in's KtTokens: the kinds of Kotlin tokens.
package org.jetbrains.kotlin.lexer;

import com.intellij.psi.tree.IElementType;
import java.util.HashMap;
import java.util.Map;

public final class KtTokens {
    private KtTokens() {}

    private static final Map<String, IElementType> BY_TEXT = new HashMap<>();

    private static <T extends KtSingleValueToken> T fixed(T token) { BY_TEXT.put(token.getValue(), token); return token; }
    private static KtModifierKeywordToken modifier(String value) { return fixed(new KtModifierKeywordToken(value)); }
    private static KtKeywordToken keyword(String value) { return fixed(new KtKeywordToken(value)); }

    public static final KtToken IDENTIFIER = new KtToken("IDENTIFIER");
    public static final IElementType WHITE_SPACE = com.intellij.psi.TokenType.WHITE_SPACE;
    public static final KtToken REGULAR_STRING_PART = new KtToken("REGULAR_STRING_PART");
    public static final KtToken EOL_COMMENT = new KtToken("EOL_COMMENT");
    public static final KtToken BLOCK_COMMENT = new KtToken("BLOCK_COMMENT");
    /** Text kept as written, in elements built from text. */
    public static final KtToken CODE = new KtToken("CODE");

    public static final KtSingleValueToken LBRACE = fixed(new KtSingleValueToken("LBRACE", "{"));
    public static final KtSingleValueToken RBRACE = fixed(new KtSingleValueToken("RBRACE", "}"));
    public static final KtSingleValueToken LPAR = fixed(new KtSingleValueToken("LPAR", "("));
    public static final KtSingleValueToken RPAR = fixed(new KtSingleValueToken("RPAR", ")"));
    public static final KtSingleValueToken COLON = fixed(new KtSingleValueToken("COLON", ":"));
    public static final KtSingleValueToken EQ = fixed(new KtSingleValueToken("EQ", "="));
    public static final KtSingleValueToken COMMA = fixed(new KtSingleValueToken("COMMA", ","));
    public static final KtSingleValueToken DOT = fixed(new KtSingleValueToken("DOT", "."));
    public static final KtSingleValueToken AT = fixed(new KtSingleValueToken("AT", "@"));
    public static final KtSingleValueToken LT = fixed(new KtSingleValueToken("LT", "<"));
    public static final KtSingleValueToken GT = fixed(new KtSingleValueToken("GT", ">"));

    public static final KtKeywordToken VAL_KEYWORD = keyword("val");
    public static final KtKeywordToken VAR_KEYWORD = keyword("var");
    public static final KtKeywordToken FUN_KEYWORD = keyword("fun");
    public static final KtKeywordToken CLASS_KEYWORD = keyword("class");
    public static final KtKeywordToken INTERFACE_KEYWORD = keyword("interface");
    public static final KtKeywordToken OBJECT_KEYWORD = keyword("object");
    public static final KtKeywordToken PACKAGE_KEYWORD = keyword("package");
    public static final KtKeywordToken IMPORT_KEYWORD = keyword("import");

    public static final KtModifierKeywordToken PUBLIC_KEYWORD = modifier("public");
    public static final KtModifierKeywordToken PRIVATE_KEYWORD = modifier("private");
    public static final KtModifierKeywordToken PROTECTED_KEYWORD = modifier("protected");
    public static final KtModifierKeywordToken INTERNAL_KEYWORD = modifier("internal");
    public static final KtModifierKeywordToken OPEN_KEYWORD = modifier("open");
    public static final KtModifierKeywordToken FINAL_KEYWORD = modifier("final");
    public static final KtModifierKeywordToken ABSTRACT_KEYWORD = modifier("abstract");
    public static final KtModifierKeywordToken SEALED_KEYWORD = modifier("sealed");
    public static final KtModifierKeywordToken OVERRIDE_KEYWORD = modifier("override");
    public static final KtModifierKeywordToken DATA_KEYWORD = modifier("data");
    public static final KtModifierKeywordToken ENUM_KEYWORD = modifier("enum");
    public static final KtModifierKeywordToken ANNOTATION_KEYWORD = modifier("annotation");
    public static final KtModifierKeywordToken INNER_KEYWORD = modifier("inner");
    public static final KtModifierKeywordToken VALUE_KEYWORD = modifier("value");
    public static final KtModifierKeywordToken COMPANION_KEYWORD = modifier("companion");
    public static final KtModifierKeywordToken LATEINIT_KEYWORD = modifier("lateinit");
    public static final KtModifierKeywordToken CONST_KEYWORD = modifier("const");
    public static final KtModifierKeywordToken VARARG_KEYWORD = modifier("vararg");

    /** The kind of a token written as the given text; text that is no single token is kept as code. */
    public static IElementType tokenOf(String text) {
        if (text.isBlank()) return WHITE_SPACE;
        IElementType fixed = BY_TEXT.get(text);
        return fixed != null ? fixed : CODE;
    }
}
