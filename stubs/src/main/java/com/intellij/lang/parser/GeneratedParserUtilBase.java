// Stand-in for the IntelliJ Platform's GeneratedParserUtilBase: the runtime of generated recursive-descent parsers
// (sections with element types, token consumption, pins and error reports) over a PsiBuilder.
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.IdentityHashMap;
import java.util.Map;

public class GeneratedParserUtilBase {
    private static final int MAX_RECURSION_LEVEL = 1000;
    private static final Key<Map<PsiBuilder.Marker, IElementType>> FRAMES = Key.create("GeneratedParserUtilBase.frames");

    /** One step of a generated parser. */
    @FunctionalInterface
    public interface Parser {
        boolean parse(PsiBuilder builder, int level);
    }

    public static final Parser TRUE_CONDITION = (builder, level) -> true;

    /**
     * The platform wraps the builder with its own error state; this returns the same builder and
     * ignores root, parser and extendsSets.
     */
    public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
        if (builder.getUserData(FRAMES) == null) builder.putUserData(FRAMES, new IdentityHashMap<>());
        return builder;
    }

    private static Map<PsiBuilder.Marker, IElementType> frames(PsiBuilder builder) {
        Map<PsiBuilder.Marker, IElementType> frames = builder.getUserData(FRAMES);
        if (frames == null) {
            frames = new IdentityHashMap<>();
            builder.putUserData(FRAMES, frames);
        }
        return frames;
    }

    public static PsiBuilder.Marker enter_section_(PsiBuilder builder) {
        return builder.mark();
    }

    /**
     * The level, modifiers and frame name are ignored here, so the platform's section modifiers
     * such as _NOT_ or _AND_ have no effect.
     */
    public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
        return builder.mark();
    }

    public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers) {
        return builder.mark();
    }

    public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
        PsiBuilder.Marker marker = builder.mark();
        if (elementType != null) frames(builder).put(marker, elementType);
        return marker;
    }

    public static void exit_section_(PsiBuilder builder, PsiBuilder.Marker marker, IElementType elementType, boolean result) {
        close(builder, marker, elementType, result, false);
    }

    public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, boolean result, boolean pinned, Parser eatMore) {
        exit_section_(builder, level, marker, frames(builder).remove(marker), result, pinned, eatMore);
    }

    public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, IElementType elementType,
                                     boolean result, boolean pinned, Parser eatMore) {
        frames(builder).remove(marker);
        if ((result || pinned) && eatMore != null && !builder.eof() && eatMore.parse(builder, level + 1) && level == 0) {
            PsiBuilder.Marker rest = builder.mark();
            while (!builder.eof()) builder.advanceLexer();
            rest.error("Unexpected " + "input");
        }
        close(builder, marker, elementType, result, pinned);
    }

    private static void close(PsiBuilder builder, PsiBuilder.Marker marker, IElementType elementType, boolean result, boolean pinned) {
        if (result || pinned) {
            if (elementType != null) marker.done(elementType);
            else marker.drop();
        } else {
            marker.rollbackTo();
        }
    }

    public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
        if (level > MAX_RECURSION_LEVEL) {
            builder.mark().error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
            return false;
        }
        return true;
    }

    public static boolean consumeToken(PsiBuilder builder, IElementType token) {
        if (builder.getTokenType() != token) return false;
        builder.advanceLexer();
        return true;
    }

    /**
     * The text always matches without regard to case here; the platform follows the parser's case
     * sensitivity.
     */
    public static boolean consumeToken(PsiBuilder builder, String text) {
        if (builder.getTokenText() == null || !builder.getTokenText().equalsIgnoreCase(text)) return false;
        builder.advanceLexer();
        return true;
    }

    /** Consumes the tokens in order; a miss after the pin index reports an error and the section counts as pinned. */
    public static boolean consumeTokens(PsiBuilder builder, int pin, IElementType... tokens) {
        for (int i = 0; i < tokens.length; i++) {
            if (!consumeToken(builder, tokens[i])) {
                if (pin > 0 && i >= pin) {
                    builder.error(tokens[i] + " expected");
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
        return builder.getTokenType() == token;
    }

    /**
     * The frame name is ignored here; the platform records it for its expected-tokens message.
     */
    public static boolean nextTokenIs(PsiBuilder builder, String frameName, IElementType... tokens) {
        IElementType type = builder.getTokenType();
        for (IElementType token : tokens) {
            if (token == type) return true;
        }
        return false;
    }

    public static int current_position_(PsiBuilder builder) {
        return builder.rawTokenIndex();
    }

    /** Whether the parser moved since the position; an empty repetition must stop. */
    public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int position) {
        // The platform also reports an error when an empty element is parsed; this only compares
        // positions.
        return builder.rawTokenIndex() != position;
    }

    /** Reports a missing element (without stopping a pinned section). */
    public static boolean report_error_(PsiBuilder builder, boolean result) {
        if (!result && !builder.eof()) builder.error("Unexpected " + builder.getTokenText());
        else if (!result) builder.error("Unexpected end of input");
        return true;
    }
}
