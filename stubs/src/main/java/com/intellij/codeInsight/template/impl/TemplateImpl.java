// Stand-in for the IntelliJ Platform's TemplateImpl: a template as text segments and variables.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;

import java.util.ArrayList;
import java.util.List;

public class TemplateImpl extends Template {
    /** A piece of the template: fixed text or a variable. */
    public record Segment(String text, String variableName, Expression expression, Expression defaultValue) {
    }

    private final String key;
    private final String group;
    private String string;
    private String description;
    private String id;
    private final List<Segment> segments = new ArrayList<>();
    private boolean toReformat;
    private boolean toIndent = true;
    private boolean toShortenLongNames = true;
    private int anonymous;
    private final boolean fromText;

    public TemplateImpl(String key, String group) {
        this(key, "", group);
    }

    public TemplateImpl(String key, String string, String group) {
        this.key = key;
        this.group = group;
        this.string = string;
        this.fromText = string != null && !string.isEmpty();
        // the text's $NAME$ are its variables, given their expressions by addVariable; $END$ the caret's place, $SELECTION$ none, $$ a dollar
        StringBuilder text = new StringBuilder();
        for (int i = 0; string != null && i < string.length(); i++) {
            int close = string.charAt(i) == '$' ? string.indexOf('$', i + 1) : -1;
            if (close < 0) {
                text.append(string.charAt(i));
                continue;
            }
            String name = string.substring(i + 1, close);
            i = close;
            if (name.isEmpty()) {
                text.append('$');
                continue;
            }
            if (text.length() > 0) addTextSegment(text.toString());
            text.setLength(0);
            if (!"SELECTION".equals(name)) segments.add(new Segment(null, name, null, null));
        }
        if (text.length() > 0) addTextSegment(text.toString());
    }

    private final TemplateContext templateContext = new TemplateContext();

    /** The template's variables, in order, one per name. */
    public List<Variable> getVariables() {
        List<Variable> variables = new ArrayList<>();
        java.util.Set<String> names = new java.util.HashSet<>();
        for (Segment segment : segments) {
            String name = segment.variableName();
            if (name == null || "END".equals(name) || "SELECTION_START".equals(name) || "SELECTION_END".equals(name)) continue;
            if (names.add(name)) variables.add(new Variable(name, segment.expression(), segment.defaultValue()));
        }
        return variables;
    }

    public TemplateContext getTemplateContext() {
        return templateContext;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    @Override
    public void addTextSegment(String text) {
        segments.add(new Segment(text, null, null, null));
    }

    @Override
    public void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt) {
        // When the template came from text, a name that does not occur in it is dropped; the
        // platform always adds the variable.
        if (!fromText) segments.add(new Segment(null, name, expression, defaultValueExpression));
        for (int i = 0; fromText && i < segments.size(); i++) {
            if (name.equals(segments.get(i).variableName())) segments.set(i, new Segment(null, name, expression, defaultValueExpression));
        }
    }

    @Override
    public void addVariable(String name, String expression, String defaultValueExpression, boolean isAlwaysStopAt) {
        // The expression string is ignored and the default value, with every double quote removed,
        // becomes fixed text; the platform parses both strings as template expressions.
        addVariable(name, new TextExpression(defaultValueExpression == null ? "" : defaultValueExpression.replace("\"", "")), null, isAlwaysStopAt);
    }

    @Override
    public void addVariable(Expression expression, boolean isAlwaysStopAt) {
        addVariable("__Anonymous" + anonymous++, expression, expression, isAlwaysStopAt);
    }

    @Override
    public void addEndVariable() {
        segments.add(new Segment(null, "END", null, null));
    }

    /**
     * Adds nothing here, and $SELECTION$ in text gives no segment; the platform records selection
     * segments and fills them with the selected text.
     */
    @Override
    public void addSelectionStartVariable() {
    }

    @Override
    public void addSelectionEndVariable() {
    }

    @Override
    public String getTemplateText() {
        StringBuilder sb = new StringBuilder();
        for (Segment segment : segments) {
            if (segment.text() != null) sb.append(segment.text());
            else if (!"END".equals(segment.variableName())) sb.append('$').append(segment.variableName()).append('$');
        }
        return sb.toString();
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getGroupName() {
        return group;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean isToReformat() {
        return toReformat;
    }

    @Override
    public void setToReformat(boolean toReformat) {
        this.toReformat = toReformat;
    }

    @Override
    public boolean isToIndent() {
        return toIndent;
    }

    @Override
    public void setToIndent(boolean toIndent) {
        this.toIndent = toIndent;
    }

    @Override
    public boolean isToShortenLongNames() {
        return toShortenLongNames;
    }

    @Override
    public void setToShortenLongNames(boolean toShortenLongNames) {
        this.toShortenLongNames = toShortenLongNames;
    }

    @Override
    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
