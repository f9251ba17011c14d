// Stand-in for the IntelliJ Platform's JBOptionButton: a button with a main action and a menu of further ones.
package com.intellij.ui.components;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class JBOptionButton extends JButton {
    private Action[] myOptions;
    private boolean myAddSeparator = true;

    public JBOptionButton(Action action, Action[] options) {
        super(action);
        setOptions(options);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() || e.getX() > getWidth() - 16) showOptions(e);
            }
        });
    }

    private void showOptions(MouseEvent e) {
        if (myOptions == null || myOptions.length == 0) return;
        JPopupMenu menu = new JPopupMenu();
        if (myAddSeparator && getAction() != null) {
            menu.add(getAction());
            menu.addSeparator();
        }
        for (Action option : myOptions) menu.add(option);
        menu.show(this, 0, getHeight());
        e.consume();
    }

    /** Whether the menu lists the main action too, set apart from the options by a separator. */
    public void setAddSeparator(boolean addSeparator) { myAddSeparator = addSeparator; }

    public Action[] getOptions() { return myOptions; }

    public void setOptions(Action[] options) {
        myOptions = options;
        // The platform's JBOptionButton draws its arrow instead of adding it to the text, so
        // getText() in this stub also ends with the mark whenever there are options.
        setText(getAction() == null ? getText() : (String) getAction().getValue(Action.NAME) + (options != null && options.length > 0 ? " ▾" : ""));
    }
}
