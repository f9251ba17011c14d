// Stand-in for the IntelliJ Platform's ListPopupImpl: a popup list of a step's values; choosing one runs the step.
package com.intellij.ui.popup.list;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.popup.AbstractPopup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ListPopupImpl extends AbstractPopup implements ListPopup {
    private final Project myProject;
    private final ListPopupStep myStep;
    private final JBList<Object> myList;
    private final javax.swing.DefaultListModel<Object> myModel = new javax.swing.DefaultListModel<>();
    private final javax.swing.JTextField mySpeedSearch = new javax.swing.JTextField();
    private boolean mySpeedSearchAlwaysShown;

    public ListPopupImpl(@Nullable Project project, @NotNull ListPopupStep step) {
        myProject = project;
        myStep = step;
        myModel.addAll(step.getValues());
        myList = new JBList<>(myModel);
        myList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, myStep.getTextFor(value), index, selected, focus);
                label.setIcon(myStep.getIconFor(value));
                label.setEnabled(myStep.isSelectable(value));
                ListSeparator separator = myStep.getSeparatorAbove(value);
                if (separator == null) return label;
                JPanel panel = new JPanel(new BorderLayout());
                JPanel top = new JPanel(new BorderLayout());
                top.add(new JSeparator(), BorderLayout.CENTER);
                if (separator.getText() != null && !separator.getText().isEmpty()) {
                    JLabel title = new JLabel(separator.getText());
                    title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
                    top.add(title, BorderLayout.SOUTH);
                }
                panel.add(top, BorderLayout.NORTH);
                panel.add(label, BorderLayout.CENTER);
                return panel;
            }
        });
        int index = step.getDefaultOptionIndex();
        if (index >= 0 && index < step.getValues().size()) myList.setSelectedIndex(index);
        else if (!step.getValues().isEmpty()) myList.setSelectedIndex(0);
        myList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (myList.locationToIndex(e.getPoint()) >= 0) handleSelect(true, e);
            }
        });
        myList.registerKeyboardAction(e -> handleSelect(true, null), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
        mySpeedSearch.setVisible(false);
        mySpeedSearch.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { filter(); }
            @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { filter(); }
            @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { filter(); }
        });
        mySpeedSearch.registerKeyboardAction(e -> handleSelect(true, null), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
        mySpeedSearch.registerKeyboardAction(e -> moveSelection(1), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
        mySpeedSearch.registerKeyboardAction(e -> moveSelection(-1), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
        myList.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (!myStep.isSpeedSearchEnabled() || Character.isISOControl(c)) return;
                mySpeedSearch.setVisible(true);
                mySpeedSearch.setText(mySpeedSearch.getText() + c);
                mySpeedSearch.requestFocusInWindow();
                e.consume();
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        content.add(mySpeedSearch, BorderLayout.NORTH);
        content.add(new JBScrollPane(myList), BorderLayout.CENTER);
        init(content, myList, step.getTitle());
    }

    /** Shows the filter field above the list from the start, not only once the user types. */
    public void setSpeedSearchAlwaysShown() {
        mySpeedSearchAlwaysShown = true;
        mySpeedSearch.setVisible(true);
    }

    private void moveSelection(int delta) {
        int size = myModel.getSize();
        if (size == 0) return;
        int index = Math.floorMod(Math.max(myList.getSelectedIndex(), delta > 0 ? -1 : 0) + delta, size);
        myList.setSelectedIndex(index);
        myList.ensureIndexIsVisible(index);
    }

    private void filter() {
        // Filtering here is a plain case-insensitive substring test on the trimmed query, not the
        // platform's speed-search matcher.
        String query = mySpeedSearch.getText().trim().toLowerCase();
        Object selected = myList.getSelectedValue();
        myModel.clear();
        for (Object value : myStep.getValues()) {
            String text = myStep.getTextFor(value);
            if (query.isEmpty() || (text != null && text.toLowerCase().contains(query))) myModel.addElement(value);
        }
        if (selected != null && myModel.contains(selected)) myList.setSelectedValue(selected, true);
        else if (!myModel.isEmpty()) myList.setSelectedIndex(0);
        if (query.isEmpty() && !mySpeedSearchAlwaysShown) {
            mySpeedSearch.setVisible(false);
            myList.requestFocusInWindow();
        }
    }

    /** The popup's own component: the panel with the list. */
    public @NotNull JComponent getComponent() { return getContent(); }

    public @Nullable Project getProject() { return myProject; }

    public @NotNull JList getList() { return myList; }

    public Object @NotNull [] getSelectedValues() { return myList.getSelectedValuesList().toArray(); }

    @Override
    public void addListSelectionListener(javax.swing.event.ListSelectionListener listener) { myList.addListSelectionListener(listener); }

    @Override public @NotNull ListPopupStep getListStep() { return myStep; }

    public @NotNull PopupStep getStep() { return myStep; }

    @Override public void handleSelect(boolean handleFinalChoices) { handleSelect(handleFinalChoices, null); }

    public void handleSelect(boolean handleFinalChoices, @Nullable InputEvent e) {
        Object value = myList.getSelectedValue();
        if (value == null || !myStep.isSelectable(value)) return;
        PopupStep<?> next = myStep.onChosen(value, handleFinalChoices);
        handleNextStep(next, value, e);
    }

    /** Opens the next step (a choice there closes this popup too), or closes the popup and runs the final action; true when handled. */
    protected boolean handleNextStep(@Nullable PopupStep nextStep, @Nullable Object parentValue, @Nullable InputEvent e) {
        // Any next step that is not a list step, such as a tree step, is treated as final here;
        // the platform opens a popup for that step too.
        if (nextStep != PopupStep.FINAL_CHOICE && nextStep instanceof ListPopupStep listStep) {
            ListPopupImpl child = new ListPopupImpl(myProject, listStep);
            child.addListener(new com.intellij.openapi.ui.popup.JBPopupListener() {
                @Override
                public void onClosed(@NotNull com.intellij.openapi.ui.popup.LightweightWindowEvent event) { if (event.isOk()) closeOk(null); }
            });
            child.show(new com.intellij.ui.awt.RelativePoint(myList, myList.indexToLocation(Math.max(0, myList.getSelectedIndex()))));
            return true;
        }
        closeOk(e);
        Runnable finalRunnable = myStep.getFinalRunnable();
        if (finalRunnable != null) finalRunnable.run();
        return true;
    }

    // The flag is ignored here; in the platform, true lets the popup pick a lone selectable item
    // itself before it is shown.
    @Override public void setHandleAutoSelectionBeforeShow(boolean autoHandle) { }

    // The text only becomes the content's tooltip here; the platform shows ad text in a label
    // along the popup's bottom edge.
    @Override public void setAdText(String text) { getContent().setToolTipText(text); }

    // The alignment is ignored here.
    @Override public void setAdText(String text, int alignment) { setAdText(text); }

    @Override
    public void cancel(@Nullable InputEvent e) {
        boolean wasDisposed = isDisposed();
        super.cancel(e);
        if (!wasDisposed && isDisposed()) myStep.canceled();
    }
}
