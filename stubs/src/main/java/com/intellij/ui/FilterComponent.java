// Stand-in for the IntelliJ Platform's FilterComponent: a search field that calls filter() as the text changes.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import java.awt.BorderLayout;

public abstract class FilterComponent extends JPanel {
    private final SearchTextField myFilter;
    private final Timer myUpdate = new Timer(300, e -> filter());

    public FilterComponent(@NotNull String propertyName, int historySize) { this(propertyName, historySize, true); }

    public FilterComponent(@NotNull String propertyName, int historySize, boolean onTheFlyUpdate) {
        super(new BorderLayout());
        myFilter = new SearchTextField(propertyName);
        myFilter.setHistorySize(historySize);
        myUpdate.setRepeats(false);
        add(myFilter, BorderLayout.CENTER);
        myFilter.addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) { if (onTheFlyUpdate) myUpdate.restart(); }
        });
        myFilter.getTextEditor().addActionListener(e -> {
            myFilter.addCurrentTextToHistory();
            filter();
        });
    }

    public String getFilter() { return myFilter.getText(); }

    public void setFilter(String filter) { myFilter.setText(filter); }

    public void selectText() { myFilter.selectText(); }

    public void reset() { myFilter.setText(""); }

    public @NotNull SearchTextField getTextEditor() { return myFilter; }

    public abstract void filter();
}
