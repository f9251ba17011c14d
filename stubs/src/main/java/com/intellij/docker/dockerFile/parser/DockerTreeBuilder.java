// Part of the Dockerfile stand-in: the syntax tree of a Dockerfile's text. An instruction runs to the end of its logical
// line (a line ending in '\' goes on; blank and comment lines inside are skipped); RUN and ENV become nodes, and ENV's
// variables (NAME=value ..., or the older NAME value) declarations of a name and a value.
package com.intellij.docker.dockerFile.parser;

import com.intellij.docker.dockerFile.DockerLanguage;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.impl.SpanTree;

import java.util.ArrayList;
import java.util.List;

public final class DockerTreeBuilder {
    public static final IElementType RUN_COMMAND = type("RUN_COMMAND"), ENV_COMMAND = type("ENV_COMMAND"),
            ENV_DECLARATION = type("ENV_DECLARATION"), NAME = type("NAME"), VALUE = type("VALUE"), TEXT = type("TEXT");

    private DockerTreeBuilder() {}

    private static IElementType type(String name) { return new IElementType(name, DockerLanguage.INSTANCE); }

    public static void build(CompositeElement root, CharSequence chars) {
        String text = chars.toString();
        List<SpanTree> commands = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int start = i;
            while (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\t')) start++;
            if (text.substring(start, lineEnd(text, start)).isBlank() || text.charAt(start) == '#') {
                i = lineEnd(text, start) + 1;
                continue;
            }
            int end = instructionEnd(text, start), keywordEnd = start;
            while (keywordEnd < end && !Character.isWhitespace(text.charAt(keywordEnd))) keywordEnd++;
            String keyword = text.substring(start, keywordEnd);
            boolean run = keyword.equalsIgnoreCase("RUN");
            if (run || keyword.equalsIgnoreCase("ENV")) {
                SpanTree command = SpanTree.node(run ? RUN_COMMAND : ENV_COMMAND, start, end);
                if (!run) declarations(command, text, words(text, keywordEnd, end), end);
                commands.add(command);
            }
            i = lineEnd(text, end) + 1;
        }
        SpanTree.fill(root, commands, text, (t, from, to, into) -> SpanTree.leaf(into, TEXT, t, from, to));
    }

    private static int lineEnd(String text, int from) {
        int end = text.indexOf('\n', from);
        return end < 0 ? text.length() : end;
    }

    /** The end of the instruction at start: the end (blanks left out) of its first line that does not end in '\'. */
    private static int instructionEnd(String text, int start) {
        int from = start, end = start;
        while (true) {
            int lineEnd = lineEnd(text, from);
            String line = text.substring(from, lineEnd).strip();
            if (from == start || !line.isEmpty() && !line.startsWith("#")) {
                end = from + text.substring(from, lineEnd).stripTrailing().length();
                if (!line.endsWith("\\")) return end;
            }
            if (lineEnd >= text.length()) return end;
            from = lineEnd + 1;
        }
    }

    /** A '\' with only blanks after it on its line. */
    private static boolean lineBreak(String text, int i) {
        return text.charAt(i) == '\\' && text.substring(i + 1, lineEnd(text, i)).isBlank();
    }

    /** A '#' with only blanks before it on its line. */
    private static boolean commentStart(CharSequence text, int i) {
        int k = i - 1;
        while (k >= 0 && (text.charAt(k) == ' ' || text.charAt(k) == '\t')) k--;
        return text.charAt(i) == '#' && (k < 0 || text.charAt(k) == '\n');
    }

    /** The words of [from, to): split at blanks outside quotes, a '\' escapes the next character; line breaks and comment lines are skipped. */
    private static List<int[]> words(String text, int from, int to) {
        List<int[]> words = new ArrayList<>();
        int i = from;
        while (i < to) {
            if (Character.isWhitespace(text.charAt(i)) || lineBreak(text, i)) {
                i++;
                continue;
            }
            if (commentStart(text, i)) {
                i = lineEnd(text, i);
                continue;
            }
            int start = i;
            char quote = 0;
            for (; i < to; i++) {
                char c = text.charAt(i);
                if (quote != 0) {
                    if (c == quote) quote = 0;
                    else if (c == '\\' && quote == '"') i++;
                } else if (c == '"' || c == '\'') quote = c;
                else if (Character.isWhitespace(c) || lineBreak(text, i)) break;
                else if (c == '\\') i++;
            }
            i = Math.min(i, to);
            words.add(new int[]{start, i});
        }
        return words;
    }

    /** ENV's declarations: NAME=value words, or (when the first word has no '=') one name and the rest of the line as its value. */
    private static void declarations(SpanTree command, String text, List<int[]> words, int end) {
        if (words.isEmpty()) return;
        int[] first = words.get(0);
        if (text.substring(first[0], first[1]).indexOf('=') < 0) {
            SpanTree declaration = command.add(SpanTree.node(ENV_DECLARATION, first[0], end));
            declaration.add(SpanTree.leaf(NAME, first[0], first[1]));
            if (words.size() > 1) declaration.add(SpanTree.leaf(VALUE, words.get(1)[0], end));
            return;
        }
        for (int[] word : words) {
            int equals = text.indexOf('=', word[0]);
            if (equals <= word[0] || equals >= word[1]) continue;
            SpanTree declaration = command.add(SpanTree.node(ENV_DECLARATION, word[0], word[1]));
            declaration.add(SpanTree.leaf(NAME, word[0], equals));
            declaration.add(SpanTree.leaf(VALUE, equals + 1, word[1]));
        }
    }
}
