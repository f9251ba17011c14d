// Stand-in for the IntelliJ Platform's DocumentationComponent: a Swing panel that shows documentation HTML, with a history of what it showed.
package com.intellij.codeInsight.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.util.ArrayDeque;
import java.util.Deque;

public class DocumentationComponent extends JPanel implements Disposable {
    private final DocumentationManager manager;
    private final JEditorPane editorPane = new JEditorPane("text/html", "");
    private final Deque<String> history = new ArrayDeque<>();
    private PsiElement element;
    private JBPopup hint;

    public DocumentationComponent(DocumentationManager manager) {
        super(new BorderLayout());
        this.manager = manager;
        editorPane.setEditable(false);
        add(new JScrollPane(editorPane), BorderLayout.CENTER);
    }

    /**
     * The provider is ignored, and the history only grows and is never read back, while the
     * platform's component uses its history for back and forward navigation.
     */
    public void setText(@NotNull String html, @Nullable PsiElement element, @Nullable DocumentationProvider provider) {
        String current = editorPane.getText();
        if (current != null && !current.isEmpty()) history.push(current);
        this.element = element;
        editorPane.setText(html);
        editorPane.setCaretPosition(0);
    }

    public void setHint(JBPopup hint) {
        this.hint = hint;
    }

    public void clearHistory() {
        history.clear();
    }

    @Override
    public void dispose() {
        history.clear();
        element = null;
        hint = null;
    }
}
