// Stand-in for the IntelliJ Platform's TemplateManagerImpl: inserts a template at the caret with each variable's
// computed value (there is no interactive editing of the variables) and reports it finished.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.CustomLiveTemplate;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class TemplateManagerImpl extends TemplateManager {
    private static final Map<Editor, TemplateState> STATES = java.util.Collections.synchronizedMap(new WeakHashMap<>());
    private final Project project;

    public TemplateManagerImpl(Project project) {
        this.project = project;
    }

    public static TemplateState getTemplateState(Editor editor) {
        return STATES.get(editor);
    }

    public static boolean isApplicable(CustomLiveTemplate template, TemplateActionContext context) {
        return template != null && context.getFile() != null;
    }

    @Override
    public Template createTemplate(String key, String group) {
        return new TemplateImpl(key, group);
    }

    @Override
    public Template createTemplate(String key, String group, String text) {
        return new TemplateImpl(key, text, group);
    }

    @Override
    public void startTemplate(Editor editor, Template template) {
        startTemplate(editor, template, null);
    }

    @Override
    public void startTemplate(Editor editor, String selectionString, Template template) {
        // The selection string is ignored here; the platform uses it for the template's selection.
        startTemplate(editor, template, null);
    }

    @Override
    public void startTemplate(Editor editor, Template template, TemplateEditingListener listener) {
        Document document = editor.getDocument();
        int start = editor.getCaretModel().getOffset();
        Map<String, String> values = new LinkedHashMap<>();
        int[] end = {start};
        ExpressionContext context = new ExpressionContext() {
            @Override
            public int getTemplateEndOffset() {
                return end[0];
            }

            @Override
            public com.intellij.codeInsight.template.TextResult getVariableValue(String variableName) {
                String value = values.get(variableName);
                return value == null ? null : new com.intellij.codeInsight.template.TextResult(value);
            }

            @Override
            public Project getProject() {
                return project;
            }

            @Override
            public Editor getEditor() {
                return editor;
            }

            @Override
            public int getStartOffset() {
                return start;
            }

            @Override
            public int getTemplateStartOffset() {
                return start;
            }

            @Override
            public PsiElement getPsiElementAtStartOffset() {
                PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
                return file == null ? null : file.findElementAt(start);
            }
        };
        StringBuilder text = new StringBuilder();
        int endOffset = -1;
        if (template instanceof TemplateImpl) {
            for (TemplateImpl.Segment segment : ((TemplateImpl) template).getSegments()) {
                if (segment.text() != null) {
                    text.append(segment.text());
                } else if ("END".equals(segment.variableName())) {
                    endOffset = start + text.length();
                } else {
                    String value = values.get(segment.variableName());
                    if (value == null) {
                        Expression expression = segment.defaultValue() != null ? segment.defaultValue() : segment.expression();
                        Result result = expression == null ? null : expression.calculateResult(context);
                        value = result == null ? "" : result.toString();
                        values.put(segment.variableName(), value);
                    }
                    text.append(value);
                }
            }
        } else {
            text.append(template.getTemplateText());
        }
        // isToIndent is never read, so the text goes in as it is; the platform indents the
        // inserted lines when it is set.
        document.insertString(start, text);
        end[0] = start + text.length();
        editor.getCaretModel().moveToOffset(endOffset >= 0 ? endOffset : start + text.length());
        PsiDocumentManager.getInstance(project).commitDocument(document);
        PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
        int from = start;
        int to = start + text.length();
        if (file != null && template.isToShortenLongNames()) {
            PsiElement at = file.findElementAt(start);
            // imports added above the template and names shortened in it move its range; the text after it stays
            PsiElement before = start > 0 ? file.findElementAt(start - 1) : null;
            int beforeStart = before == null ? 0 : before.getTextRange().getStartOffset();
            int after = file.getTextLength() - to;
            if (at != null) JavaCodeStyleManager.getInstance(project).shortenClassReferences(file, start, to);
            if (before != null) from = before.getTextRange().getStartOffset() + start - beforeStart;
            to = file.getTextLength() - after;
        }
        if (file != null && template.isToReformat()) CodeStyleManager.getInstance(project).reformatText(file, from, to);
        TemplateState state = new TemplateState(template, editor, values, context);
        // The finished state stays stored until finishTemplate or until the editor is collected;
        // the platform releases a finished template's state, so getTemplateState then gives null.
        STATES.put(editor, state);
        if (listener != null) {
            listener.beforeTemplateFinished(state, template);
            // The listener hears the finish at once, never broken off, before this method returns;
            // the platform calls it only when editing of the template ends.
            listener.templateFinished(template, false);
        }
    }

    @Override
    public void finishTemplate(Editor editor) {
        STATES.remove(editor);
    }
}
