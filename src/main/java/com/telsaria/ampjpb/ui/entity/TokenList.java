/*
 * Editable list of strings made of a caption, an add button and a vertical stack of rows, each a
 * text field with its own remove button. addEntry and removeEntry keep the list field and
 * listPanel in step, and getValues reads the rows' text in list order.
 */
package com.telsaria.ampjpb.ui.entity;

import com.telsaria.ampintellij.ui.StudioMigPanel;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.panels.VerticalLayout;
import com.intellij.util.IconUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class TokenList extends StudioMigPanel {
    /**
     * Its order matches the rows in listPanel and is the order getValues returns.
     */
    private final List<ListEntry> list = new ArrayList<>();
    private JPanel listPanel;

    public TokenList(String caption, Collection<String> data) {
        add(new JBLabel(caption), new CC().width("100%"));

        JButton button = new JButton(IconUtil.getAddIcon());
        // Adds a blank row; updateUI follows each runtime addition, while the rows added in the
        // constructor skip it.
        button.addActionListener(event -> {
            addEntry("");
            updateUI();
        });
        add(button, new CC().wrap().gapRight("5px"));

        listPanel = new JPanel(new VerticalLayout(0));
        add(listPanel, new CC().span().width("100%"));

        for (String value : data) {
            addEntry(value);
        }
    }

    public void removeEntry(ListEntry entry) {
        list.remove(entry);
        listPanel.remove(entry);
        updateUI();
    }

    /**
     * Rows left empty are dropped, so rows "a", "" and "b" give ["a", "b"].
     */
    public List<String> getValues() {
        return list.stream()
                .map(ListEntry::getValue)
                .filter(StringUtil::isNotEmpty)
                .collect(Collectors.toList());
    }

    private void addEntry(String value) {
        ListEntry entry = new ListEntry(this, value);
        list.add(entry);
        listPanel.add(entry);
    }

    private class ListEntry extends JPanel {
        private JBTextField textField;

        public ListEntry(TokenList list, String value) {
            super(new BorderLayout());

            textField = new JBTextField(value);
            add(textField, BorderLayout.CENTER);

            JButton button = new JButton(IconUtil.getRemoveIcon());
            // Removal goes through the owning TokenList so the row leaves both the list and the
            // panel.
            button.addActionListener(event -> list.removeEntry(this));
            add(button, BorderLayout.EAST);
        }

        public String getValue() {
            return textField.getText();
        }
    }
}
