// Stand-in for the IntelliJ Platform's LookupElementBuilder: an immutable completion item built by chaining.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import javax.swing.Icon;
import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LookupElementBuilder extends LookupElement implements Cloneable {
    private String lookupString;
    private Object object;
    private Set<String> allLookupStrings;
    private InsertHandler<LookupElement> insertHandler;
    private LookupElementRenderer<LookupElement> renderer;
    private String presentableText;
    private String tailText;
    private boolean tailGrayed;
    private String typeText;
    private Icon icon;
    private Icon typeIcon;
    private boolean bold;
    private boolean strikeout;
    private boolean italic;
    private boolean caseSensitive = true;
    private Color itemTextForeground;
    private AutoCompletionPolicy autoCompletionPolicy = AutoCompletionPolicy.SETTINGS_DEPENDENT;
    private PsiElement psiElement;

    private LookupElementBuilder(String lookupString, Object object) {
        this.lookupString = lookupString;
        this.object = object;
        this.allLookupStrings = Set.of(lookupString);
    }

    public static LookupElementBuilder create(String lookupString) {
        return new LookupElementBuilder(lookupString, lookupString);
    }

    public static LookupElementBuilder create(Object object) {
        return new LookupElementBuilder(String.valueOf(object), object);
    }

    public static LookupElementBuilder create(Object object, String lookupString) {
        return new LookupElementBuilder(lookupString, object);
    }

    public static LookupElementBuilder create(PsiNamedElement element) {
        LookupElementBuilder builder = new LookupElementBuilder(element.getName(), element);
        builder.psiElement = element;
        return builder;
    }

    public static LookupElementBuilder createWithIcon(PsiNamedElement element) {
        return create(element).withIcon(element.getIcon(0));
    }

    public static LookupElementBuilder createWithSmartPointer(String lookupString, PsiElement element) {
        // The element is held directly here; the IntelliJ Platform keeps a smart pointer to it.
        LookupElementBuilder builder = new LookupElementBuilder(lookupString, element);
        builder.psiElement = element;
        return builder;
    }

    private LookupElementBuilder copy() {
        try {
            return (LookupElementBuilder) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getLookupString() {
        return lookupString;
    }

    @Override
    public Set<String> getAllLookupStrings() {
        return allLookupStrings;
    }

    @Override
    public Object getObject() {
        return object;
    }

    @Override
    public PsiElement getPsiElement() {
        return psiElement != null ? psiElement : super.getPsiElement();
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public InsertHandler<LookupElement> getInsertHandler() {
        return insertHandler;
    }

    public LookupElementRenderer<LookupElement> getRenderer() {
        return renderer;
    }

    public String getTypeText() {
        return typeText;
    }

    public String getTailText() {
        return tailText;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isBold() {
        return bold;
    }

    public LookupElementBuilder withLookupString(String another) {
        LookupElementBuilder b = copy();
        Set<String> strings = new LinkedHashSet<>(allLookupStrings);
        strings.add(another);
        b.allLookupStrings = strings;
        return b;
    }

    public LookupElementBuilder withLookupStrings(java.util.Collection<String> another) {
        LookupElementBuilder b = copy();
        Set<String> strings = new LinkedHashSet<>(allLookupStrings);
        strings.addAll(another);
        b.allLookupStrings = strings;
        return b;
    }

    public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElement> handler) {
        LookupElementBuilder b = copy();
        b.insertHandler = handler;
        return b;
    }

    public LookupElementBuilder withRenderer(LookupElementRenderer<? super LookupElement> renderer) {
        LookupElementBuilder b = copy();
        b.renderer = renderer;
        return b;
    }

    public LookupElementBuilder withPresentableText(String text) {
        LookupElementBuilder b = copy();
        b.presentableText = text;
        return b;
    }

    public LookupElementBuilder withTailText(String text) {
        return withTailText(text, false);
    }

    public LookupElementBuilder withTailText(String text, boolean grayed) {
        LookupElementBuilder b = copy();
        b.tailText = text;
        b.tailGrayed = grayed;
        return b;
    }

    public LookupElementBuilder withTypeText(String text) {
        return withTypeText(text, false);
    }

    public LookupElementBuilder withTypeText(String text, boolean grayed) {
        LookupElementBuilder b = copy();
        // The grayed flag is dropped here and never reaches renderElement, unlike the IntelliJ
        // Platform, which shows the type text grayed when it is set.
        b.typeText = text;
        return b;
    }

    public LookupElementBuilder withTypeText(String text, Icon typeIcon, boolean grayed) {
        LookupElementBuilder b = withTypeText(text, grayed);
        b.typeIcon = typeIcon;
        return b;
    }

    public LookupElementBuilder withIcon(Icon icon) {
        LookupElementBuilder b = copy();
        b.icon = icon;
        return b;
    }

    public LookupElementBuilder bold() {
        return withBoldness(true);
    }

    public LookupElementBuilder withBoldness(boolean bold) {
        LookupElementBuilder b = copy();
        b.bold = bold;
        return b;
    }

    public LookupElementBuilder strikeout() {
        return withStrikeoutness(true);
    }

    public LookupElementBuilder withStrikeoutness(boolean strikeout) {
        LookupElementBuilder b = copy();
        b.strikeout = strikeout;
        return b;
    }

    public LookupElementBuilder withItemTextItalic(boolean italic) {
        LookupElementBuilder b = copy();
        b.italic = italic;
        return b;
    }

    public LookupElementBuilder withItemTextForeground(Color color) {
        LookupElementBuilder b = copy();
        b.itemTextForeground = color;
        return b;
    }

    public LookupElementBuilder withCaseSensitivity(boolean caseSensitive) {
        LookupElementBuilder b = copy();
        b.caseSensitive = caseSensitive;
        return b;
    }

    public LookupElementBuilder withAutoCompletionPolicy(AutoCompletionPolicy policy) {
        LookupElementBuilder b = copy();
        b.autoCompletionPolicy = policy;
        return b;
    }

    public LookupElementBuilder withPsiElement(PsiElement element) {
        LookupElementBuilder b = copy();
        b.psiElement = element;
        return b;
    }

    @Override
    public AutoCompletionPolicy getAutoCompletionPolicy() {
        return autoCompletionPolicy;
    }

    @Override
    public void handleInsert(InsertionContext context) {
        if (insertHandler != null) insertHandler.handleInsert(context, this);
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(presentableText != null ? presentableText : lookupString);
        presentation.setIcon(icon);
        presentation.setTailText(tailText, tailGrayed);
        presentation.setTypeText(typeText, typeIcon);
        presentation.setItemTextBold(bold);
        presentation.setStrikeout(strikeout);
        presentation.setItemTextItalic(italic);
        if (itemTextForeground != null) presentation.setItemTextForeground(itemTextForeground);
        if (renderer != null) renderer.renderElement(this, presentation);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LookupElementBuilder && ((LookupElementBuilder) o).lookupString.equals(lookupString)
                && java.util.Objects.equals(((LookupElementBuilder) o).object, object);
    }

    @Override
    public int hashCode() {
        return lookupString.hashCode();
    }
}
