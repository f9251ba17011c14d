// Stand-in for the IntelliJ Platform's TemplateState: a template inserted into an editor, with its variables' values.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.editor.Editor;

import java.util.Map;

public class TemplateState {
    private final Template template;
    private final Editor editor;
    private final Map<String, String> values;

    private final com.intellij.codeInsight.template.ExpressionContext context;

    public TemplateState(Template template, Editor editor, Map<String, String> values,
                         com.intellij.codeInsight.template.ExpressionContext context) {
        this.context = context;
        this.template = template;
        this.editor = editor;
        this.values = values;
    }

    public Template getTemplate() {
        return template;
    }

    public Editor getEditor() {
        return editor;
    }

    public TextResult getVariableValue(String variableName) {
        String value = values.get(variableName);
        return value == null ? null : new TextResult(value);
    }

    public com.intellij.codeInsight.template.ExpressionContext getCurrentExpressionContext() {
        return context;
    }

    public boolean isFinished() {
        // Always true here, since startTemplate completes at once; the platform reports false
        // while the template is still being edited.
        return true;
    }
}
