// Stand-in for the IntelliJ Platform's SearchTextField: a text field for a search or filter text, with its history.
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class SearchTextField extends JPanel {
    private final JBTextField myTextField = new JBTextField();
    private final List<String> myHistory = new ArrayList<>();
    private int myHistorySize = 5;

    public SearchTextField() { this(true); }

    /**
     * This stub ignores historyEnabled and never shows a history popup, whereas the platform's
     * field offers its history in a popup when history is enabled.
     */
    public SearchTextField(boolean historyEnabled) {
        super(new BorderLayout());
        add(myTextField, BorderLayout.CENTER);
    }

    public SearchTextField(String historyPropertyName) { this(true); }

    /** The history is kept while the field lives; the property name is not used to store it. */
    public SearchTextField(boolean historyEnabled, String historyPropertyName) { this(historyEnabled); }

    public @NotNull JBTextField getTextEditor() { return myTextField; }

    public String getText() { return myTextField.getText(); }

    public void setText(String text) { myTextField.setText(text); }

    public void addDocumentListener(DocumentListener listener) { myTextField.getDocument().addDocumentListener(listener); }

    public void removeDocumentListener(DocumentListener listener) { myTextField.getDocument().removeDocumentListener(listener); }

    public void setHistorySize(int size) { myHistorySize = size; }

    public void addCurrentTextToHistory() {
        String text = getText();
        if (text == null || text.isEmpty()) return;
        myHistory.remove(text);
        myHistory.add(0, text);
        while (myHistory.size() > myHistorySize) myHistory.remove(myHistory.size() - 1);
    }

    public List<String> getHistory() { return new ArrayList<>(myHistory); }

    public void setHistory(List<String> history) {
        myHistory.clear();
        myHistory.addAll(history);
    }

    public void selectText() { myTextField.selectAll(); }

    @Override
    public boolean requestFocusInWindow() { return myTextField.requestFocusInWindow(); }
}
