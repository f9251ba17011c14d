// Stand-in for the IntelliJ Platform's InplaceButton: a small icon button (IconButton) that runs an action on click.
package com.intellij.ui;

import com.intellij.openapi.ui.popup.IconButton;

import javax.swing.JLabel;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class InplaceButton extends JLabel {
    private final IconButton mySource;
    private final ActionListener myListener;

    public InplaceButton(IconButton source, ActionListener listener) {
        super(source.getRegular());
        mySource = source;
        myListener = listener;
        setToolTipText(source.getTooltip());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override public void mouseEntered(MouseEvent e) { setIcon(mySource.getHovered()); }

            @Override public void mouseExited(MouseEvent e) { setIcon(mySource.getRegular()); }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled()) myListener.actionPerformed(new ActionEvent(InplaceButton.this, ActionEvent.ACTION_PERFORMED, "click"));
            }
        });
    }

    public void setTransform(int x, int y) { setBorder(javax.swing.BorderFactory.createEmptyBorder(Math.max(0, y), Math.max(0, x), 0, 0)); }

    /**
     * Does nothing here, unlike the IntelliJ Platform, where it sets whether the button's
     * background is painted.
     */
    public void setFill(boolean fill) { }
}
