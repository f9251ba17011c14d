/*
 * An inspector property editor whose value comes from an action instead of typing: a link sits in
 * a small panel, and clicking it runs the item's own action and commits what that action returns.
 * setProperty has to run before a click, because the link listener reads myPropertyItem; it also
 * caches the item's current value for getValue and refreshes the caption. On a click, the listener
 * checks the item type and, unless the item opts out, asks JpaSectionUtils.needToShowDialog
 * whether to stop. Otherwise it runs actionPerformed and passes the result to afterCommitAction.
 * Items of any other type only raise an error notification.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaBaseComponentEditor;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem;
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils;
import com.intellij.notification.NotificationType;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.components.labels.LinkListener;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor for ObjectModelItem
 */
public class JpaObjectPropertyEditor extends JpaBaseComponentEditor {

    protected final JPanel myPanel;
    /**
     * The caption is computed during field initialization and falls back to "edit" unless the
     * current item is an SdObjectModelItem, so setProperty and afterCommitAction set it again.
     */
    protected final LinkLabel<JpaObjectPropertyEditor> editLink = new LinkLabel<>(getEditBtnCaption(), null);
    private Object myValue;

    public JpaObjectPropertyEditor() {
        LinkListener<JpaObjectPropertyEditor> linkListener = (aSource, aLinkData) -> {
            PTableItem item = this.myPropertyItem;
            if (item instanceof SdObjectModelItem) {
                SdObjectModelItem sdObjectModelItem = (SdObjectModelItem) item;
                // When the item opts out, the action runs straight away; otherwise a true result
                // from needToShowDialog ends the click without running the action or committing
                // anything.
                if (sdObjectModelItem.skipLicenseCheck()) {
                    // don't check license
                } else if (JpaSectionUtils.needToShowDialog(((InspectorModelItem<?, ?>) myPropertyItem).getProject())) {
                    return;
                }

                Object newValue = sdObjectModelItem.actionPerformed();
                afterCommitAction(newValue);
            } else {
                // The project for the notification is reached by casting the item to
                // InspectorModelItem, so this branch still assumes that type.
                HNotificationManager.getInstance(((InspectorModelItem<?, ?>) myPropertyItem).getProject()).showNotification(
                        "Incorrect property type for object editor!",
                        NotificationType.ERROR
                );
            }
        };
        this.editLink.setListener(linkListener, this);

        this.myPanel = new JBPanel(new BorderLayout()) {
            @Override
            public Insets getInsets() {
                // The link gets 1 unit of space above and below and 2 at the sides.
                return JBUI.insets(1, 2);
            }
        };
        myPanel.add(editLink, BorderLayout.BEFORE_LINE_BEGINS);
    }

    private String getEditBtnCaption() {
        return this.myPropertyItem instanceof SdObjectModelItem ?
                ((SdObjectModelItem) myPropertyItem).getEditBtnCaption() : "edit";
    }


    @NotNull
    @Override
    public JComponent getComponent() {
        return myPanel;
    }

    @Nullable
    @Override
    public Object getValue() {
        // Returns whatever setProperty or the last committed action stored, not a fresh read from
        // the item.
        return myValue;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void setProperty(@NotNull InspectorModelItem<?, ?> propertyItem) {
        super.setProperty(propertyItem);
        // The value is read through myPropertyItem only after super.setProperty has run.
        this.myValue = ((InspectorModelItem<?, ?>) myPropertyItem).getValue();
        this.editLink.setText(getEditBtnCaption());
    }

    private void afterCommitAction(Object value) {
        // The value is stored before stopEditing, so a getValue call made during stopEditing
        // already sees the new value.
        this.myValue = value;
        stopEditing(value);

        // The caption is re-read because the item may report a different caption after its action
        // ran.
        this.editLink.setText(getEditBtnCaption());
    }
}
