// Stand-in for the IntelliJ Platform's AbstractWizard: a dialog that shows its steps one by one, with Previous, Next/Finish and Cancel.
package com.intellij.ide.wizard;

import com.intellij.ide.IdeBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractWizard<T> extends DialogWrapper {
    protected int myCurrentStep;
    protected final ArrayList<T> mySteps = new ArrayList<>();
    protected JButton myPreviousButton;
    protected JButton myNextButton;
    protected JButton myCancelButton;
    protected JButton myHelpButton;
    protected JPanel myContentPanel;
    private final CardLayout myCards = new CardLayout();
    /** The card of each step shown so far: a step's component is added when the step is first shown. */
    private final Map<Object, String> myStepCards = new IdentityHashMap<>();
    /** The preferred size of the step shown when the window was last fitted to it. */
    private Dimension myFittedSize;
    /** Steps that want more width (height) the wider (higher) they are laid out: the window no longer grows for them that way. */
    private final Set<Component> myWidthFollowers = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Component> myHeightFollowers = Collections.newSetFromMap(new IdentityHashMap<>());

    public AbstractWizard(String title, @Nullable Project project) {
        super(project, true);
        initWizard(title);
    }

    public AbstractWizard(String title, Component dialogParent) {
        super(dialogParent, true);
        initWizard(title);
    }

    private void initWizard(String title) {
        setTitle(title);
        myContentPanel = new JPanel(myCards) {
            @Override
            protected void validateTree() {
                super.validateTree();
                // the step shown grew while shown (a list loaded, a row added): the window grows to it after this layout
                for (Component card : getComponents()) {
                    Dimension wanted = card.isVisible() ? card.getPreferredSize() : null;
                    if (wanted != null && !wanted.equals(myFittedSize) && (wanted.width > getWidth() || wanted.height > getHeight())) {
                        SwingUtilities.invokeLater(AbstractWizard.this::fitCurrentStep);
                    }
                }
            }
        };
        myPreviousButton = new JButton("< Previous");
        myNextButton = new JButton("Next >");
        myCancelButton = new JButton("Cancel");
        myHelpButton = new JButton("Help");
        Window window = getWindow();
        if (window != null) window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) { fitCurrentStep(); }
        });
    }

    private static JComponent componentOf(Object step) {
        return step instanceof Step s ? s.getComponent() : step instanceof AbstractWizardStepEx ex ? ex.getComponent() : null;
    }

    private static JComponent focusOf(Object step) {
        return step instanceof Step s ? s.getPreferredFocusedComponent()
                : step instanceof AbstractWizardStepEx ex ? ex.getPreferredFocusedComponent() : null;
    }

    private static void commitStep(Object step, boolean finishChosen) throws CommitStepException {
        if (step instanceof Step s) s._commit(finishChosen);
        else if (step instanceof AbstractWizardStepEx ex) ex.commit(finishChosen ? AbstractWizardStepEx.CommitType.Finish : AbstractWizardStepEx.CommitType.Next);
    }

    public void addStep(@NotNull T step) { addStep(step, mySteps.size()); }

    public void addStep(@NotNull T step, int index) {
        mySteps.add(index, step);
        if (step instanceof StepAdapter adapter) adapter.addStepListener(this::updateButtons);
        if (step instanceof AbstractWizardStepEx ex) {
            ex.addStepListener(new AbstractWizardStepEx.Listener() {
                @Override public void stateChanged() { updateButtons(); }

                @Override public void doNextAction() { if (myNextButton.isEnabled()) AbstractWizard.this.doNextAction(); }
            });
        }
    }

    protected String addStepComponent(@NotNull Component component) {
        String id = "step" + myContentPanel.getComponentCount();
        myContentPanel.add(component, id);
        return id;
    }

    @Override
    protected void init() {
        super.init();
        updateStep();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() { return myContentPanel; }

    protected boolean useDialogWrapperSouthPanel() { return false; }

    protected boolean isNewWizard() { return false; }

    @Override
    protected @Nullable JComponent createSouthPanel() {
        if (useDialogWrapperSouthPanel()) return super.createSouthPanel();
        JPanel panel = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        if (mySteps.size() > 1) buttons.add(myPreviousButton);
        buttons.add(myNextButton);
        buttons.add(myCancelButton);
        if (getHelpID() != null) buttons.add(myHelpButton);
        myPreviousButton.addActionListener(e -> doPreviousAction());
        myNextButton.addActionListener(e -> proceedToNextStep());
        myCancelButton.addActionListener(e -> doCancelAction());
        myHelpButton.addActionListener(e -> helpAction());
        panel.add(buttons, BorderLayout.EAST);
        panel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        getRootPane().setDefaultButton(myNextButton);
        return panel;
    }

    public int getCurrentStep() { return myCurrentStep; }

    public int getStepCount() { return mySteps.size(); }

    public T getCurrentStepObject() { return mySteps.get(myCurrentStep); }

    public @NotNull JComponent getCurrentStepComponent() {
        JComponent c = componentOf(getCurrentStepObject());
        return c != null ? c : myContentPanel;
    }

    protected boolean isFirstStep() { return myCurrentStep == 0; }

    protected boolean isLastStep() { return getNextStep(myCurrentStep) == myCurrentStep; }

    protected int getNextStep(int step) { return Math.min(step + 1, mySteps.size() - 1); }

    protected int getPreviousStep(int step) { return Math.max(step - 1, 0); }

    protected boolean canGoNext() { return true; }

    protected boolean canFinish() { return true; }

    protected boolean canGoBack() { return true; }

    protected void doPreviousAction() {
        // Here the step shown is left without being committed; the platform commits it before
        // going back.
        int previous = getPreviousStep(myCurrentStep);
        if (previous == myCurrentStep) return;
        myCurrentStep = previous;
        updateStep();
    }

    protected void doNextAction() {
        if (!canGoNext()) return;
        try {
            commitStep(mySteps.get(myCurrentStep), false);
        } catch (CommitStepException e) {
            // Here a failed commit shows as the dialog's error text; the platform shows the
            // message in an error dialog.
            setErrorText(e.getMessage());
            return;
        }
        int next = getNextStep(myCurrentStep);
        if (next == myCurrentStep) return;
        myCurrentStep = next;
        updateStep();
    }

    /** What Next/Finish does: on the last step the dialog's OK (validation, then Finish), else the next step. */
    protected void proceedToNextStep() {
        if (isLastStep()) performOKAction();
        else doNextAction();
    }

    @Override
    protected void doOKAction() {
        if (!canFinish()) return;
        try {
            commitStep(mySteps.get(myCurrentStep), true);
        } catch (CommitStepException e) {
            setErrorText(e.getMessage());
            return;
        }
        super.doOKAction();
    }

    protected void updateStep() {
        if (mySteps.isEmpty()) return;
        T step = mySteps.get(myCurrentStep);
        String card = myStepCards.get(step);
        if (card == null) {
            JComponent component = componentOf(step);
            if (component != null) myStepCards.put(step, card = addStepComponent(component));
        }
        // the messages of the step left go with it: the step shown starts with none
        updateErrorInfo(Collections.emptyList());
        if (step instanceof Step s) s._init();
        if (card != null) {
            myCards.show(myContentPanel, card);
            fitCurrentStep();
        }
        JComponent focused = focusOf(step);
        // When the step names no preferred component, nothing gets focus here; the platform
        // focuses the Next button instead.
        if (focused != null) focused.requestFocusInWindow();
        updateButtons();
    }

    /**
     * Grows the open window so the step shown fits whole at its preferred size, within the screen; the window never shrinks
     * below what it showed. A step that wants as much more as the window grew (laid out by a share of its size, as
     * MigLayout's 100%) shows whole at any size that way: the window does not grow for it that way.
     */
    private void fitCurrentStep() {
        Window window = getWindow();
        if (window == null || !window.isShowing()) return;
        for (Component card : myContentPanel.getComponents()) {
            if (!card.isVisible()) continue;
            Dimension wanted = myFittedSize = card.getPreferredSize();
            Dimension had = myContentPanel.getSize();
            int width = myWidthFollowers.contains(card) ? 0 : Math.max(0, wanted.width - had.width);
            int height = myHeightFollowers.contains(card) ? 0 : Math.max(0, wanted.height - had.height);
            if (width > 0 || height > 0) {
                Rectangle screen = usableScreen(window);
                window.setSize(Math.min(window.getWidth() + width, Math.max(window.getWidth(), screen.width)),
                        Math.min(window.getHeight() + height, Math.max(window.getHeight(), screen.height)));
                window.validate();
                // the step now wants as much more as it got (it is laid out by a share of the window's size): that growth is taken back
                Dimension now = card.getPreferredSize();
                int wider = myContentPanel.getWidth() - had.width, higher = myContentPanel.getHeight() - had.height;
                boolean wide = wider > 0 && now.width - wanted.width >= wider, high = higher > 0 && now.height - wanted.height >= higher;
                if (wide) myWidthFollowers.add(card);
                if (high) myHeightFollowers.add(card);
                if (wide || high) {
                    window.setSize(window.getWidth() - (wide ? wider : 0), window.getHeight() - (high ? higher : 0));
                    window.validate();
                }
                keepOnScreen(window, screen);
                myFittedSize = card.getPreferredSize();
            }
        }
    }

    protected void updateButtons() {
        boolean last = isLastStep();
        updateButtons(last, last ? canFinish() : canGoNext(), isFirstStep());
    }

    public void updateWizardButtons() {
        updateButtons();
    }

    public void updateButtons(boolean lastStep, boolean canGoNext, boolean firstStep) {
        myNextButton.setText(lastStep ? UIUtil.removeMnemonic(IdeBundle.message("button.finish")) : "Next >");
        myNextButton.setEnabled(canGoNext);
        myPreviousButton.setEnabled(!firstStep && canGoBack());
    }

    public JButton getPreviousButton() { return myPreviousButton; }

    public JButton getNextButton() { return myNextButton; }

    public JButton getCancelButton() { return myCancelButton; }

    public JButton getHelpButton() { return myHelpButton; }

    protected @Nullable String getHelpID() { return null; }

    /**
     * This stub does nothing here; the platform opens the help topic named by getHelpID.
     */
    protected void helpAction() { }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return mySteps.isEmpty() ? null : focusOf(getCurrentStepObject());
    }
}
