// Stand-in for the IntelliJ Platform's LinkLabel: a label drawn as a link that calls a listener on click.
package com.intellij.ui.components.labels;

import com.intellij.ui.JBColor;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LinkLabel<T> extends JLabel {
    private LinkListener<T> myListener;
    private T myLinkData;

    public LinkLabel() { this("", null); }

    public LinkLabel(String text, Icon icon) { this(text, icon, null, null); }

    public LinkLabel(String text, Icon icon, LinkListener<T> listener) { this(text, icon, listener, null); }

    public LinkLabel(String text, Icon icon, LinkListener<T> listener, T linkData) {
        super(text, icon, LEADING);
        setForeground(JBColor.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setListener(listener, linkData);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) { doClick(); }
        });
    }

    public void setListener(LinkListener<T> listener, T linkData) {
        myListener = listener;
        myLinkData = linkData;
    }

    public T getLinkData() { return myLinkData; }

    public void doClick() { if (myListener != null && isEnabled()) myListener.linkSelected(this, myLinkData); }
}
