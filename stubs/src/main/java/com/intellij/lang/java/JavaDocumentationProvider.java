// Stand-in for the Java plug-in's JavaDocumentationProvider: documentation HTML of Java classes, members and variables.
package com.intellij.lang.java;

import com.intellij.lang.documentation.AbstractDocumentationProvider;
import com.intellij.psi.*;

public class JavaDocumentationProvider extends AbstractDocumentationProvider {
    /**
     * Only these modifiers are written, so synchronized, transient or volatile never appear,
     * though the platform's documentation shows them.
     */
    private static final String[] MODIFIERS = {PsiModifier.PUBLIC, PsiModifier.PROTECTED, PsiModifier.PRIVATE, PsiModifier.ABSTRACT,
            PsiModifier.STATIC, PsiModifier.FINAL, PsiModifier.DEFAULT};

    /** The declaration (definition part) and the doc comment (content part) of the element. */
    @Override
    public String generateDoc(PsiElement element, PsiElement originalElement) {
        String definition = definition(element);
        if (definition == null) return null;
        // Types here are plain presentable text, without the links, annotations and type
        // parameters that the platform's generator puts in its definition part.
        StringBuilder html = new StringBuilder("<html><body><div class='definition'><pre>");
        if (element instanceof PsiMember && !(element instanceof PsiClass) && ((PsiMember) element).getContainingClass() != null) {
            String owner = ((PsiMember) element).getContainingClass().getQualifiedName();
            if (owner != null) html.append(escape(owner)).append('\n');
        }
        html.append(escape(definition)).append("</pre></div>");
        PsiDocCommentBase comment = element instanceof PsiDocCommentOwner ? ((PsiDocCommentOwner) element).getDocComment() : null;
        if (comment != null) html.append(content(comment.getText()));
        return html.append("</body></html>").toString();
    }

    private static String definition(PsiElement element) {
        StringBuilder text = new StringBuilder();
        if (element instanceof PsiModifierListOwner && !(element instanceof PsiEnumConstant)) {
            for (String modifier : MODIFIERS) {
                if (!((PsiModifierListOwner) element).hasModifierProperty(modifier) || implied(element, modifier)) continue;
                text.append(modifier).append(' ');
            }
        }
        if (element instanceof PsiClass) {
            PsiClass aClass = (PsiClass) element;
            String kind = aClass.isAnnotationType() ? "@interface" : aClass.isInterface() ? "interface" : aClass.isEnum() ? "enum"
                    : aClass.isRecord() ? "record" : "class";
            text.append(kind).append(' ').append(aClass.getName());
            types(text, " extends ", aClass.getExtendsListTypes());
            types(text, " implements ", aClass.getImplementsListTypes());
        } else if (element instanceof PsiMethod) {
            PsiMethod method = (PsiMethod) element;
            if (method.getReturnType() != null) text.append(method.getReturnType().getPresentableText()).append(' ');
            text.append(method.getName()).append('(');
            PsiParameter[] parameters = method.getParameterList().getParameters();
            for (int i = 0; i < parameters.length; i++) {
                if (i > 0) text.append(", ");
                text.append(parameters[i].getType().getPresentableText()).append(' ').append(parameters[i].getName());
            }
            text.append(')');
            types(text, " throws ", method.getThrowsList().getReferencedTypes());
        } else if (element instanceof PsiVariable) {
            PsiVariable variable = (PsiVariable) element;
            text.append(variable.getType().getPresentableText()).append(' ').append(variable.getName());
        } else {
            return null;
        }
        return text.toString();
    }

    /** Modifiers the kind of class implies: abstract of an interface, final of an enum or record. */
    private static boolean implied(PsiElement element, String modifier) {
        if (!(element instanceof PsiClass)) return false;
        PsiClass aClass = (PsiClass) element;
        return modifier.equals(PsiModifier.ABSTRACT) && aClass.isInterface() || modifier.equals(PsiModifier.FINAL) && (aClass.isEnum() || aClass.isRecord());
    }

    private static void types(StringBuilder text, String keyword, PsiClassType[] types) {
        for (int i = 0; i < types.length; i++) text.append(i == 0 ? keyword : ", ").append(types[i].getPresentableText());
    }

    /** The comment's description in the content part; its block tags (@param, @return, ...) as paragraphs after it. */
    private static String content(String comment) {
        String body = comment.replaceAll("^/\\*\\*", "").replaceAll("\\*/$", "");
        StringBuilder description = new StringBuilder();
        StringBuilder tags = new StringBuilder();
        boolean inTags = false;
        for (String line : body.split("\n")) {
            String text = line.strip().replaceAll("^\\*\\s?", "");
            if (text.startsWith("@")) {
                inTags = true;
                int space = text.indexOf(' ');
                String tag = space < 0 ? text : text.substring(0, space);
                // Each tag becomes its own paragraph titled by its bare name (param, return). The
                // platform instead groups tags under headings such as Params and Returns in a
                // table.
                tags.append("<p><b>").append(tag.substring(1)).append("</b> ").append(space < 0 ? "" : inline(text.substring(space + 1)));
            } else if (inTags) {
                tags.append(' ').append(inline(text));
            } else {
                description.append(inline(text)).append('\n');
            }
        }
        return "<div class='content'>" + description.toString().strip() + "</div>" + (tags.length() == 0 ? "" : "<div class='sections'>" + tags + "</div>");
    }

    /** Inline tags: {@code x} and {@literal x} as code, {@link target label} as its label (or target). */
    private static String inline(String text) {
        // Other inline tags, such as {@inheritDoc} or {@value}, stay as raw text here, while the
        // platform expands them.
        return text.replaceAll("\\{@(?:code|literal)\\s+([^}]*)}", "<code>$1</code>")
                .replaceAll("\\{@(?:link|linkplain)\\s+\\S+\\s+([^}]+)}", "<code>$1</code>")
                .replaceAll("\\{@(?:link|linkplain)\\s+#?([^}\\s]+)}", "<code>$1</code>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
