/*
 * Base Swing panel for the inspector tool window: a search field, with an optional actions
 * drop-down, sits above a property table filled from a subclass's items. setModel commits any open
 * edit, stores the model and refreshes. The refresh computes items on a pooled thread (inline in
 * unit-test mode) and skips dumb mode. It initialises background-initialisable items in parallel,
 * then installs them on the UI thread and restores the selection, or shows an error status with
 * links. A look-and-feel change rebuilds the table and reloads the items. Search text installs a
 * row filter, and selectItem debounces selection requests through an alarm.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampintellij.ui.DocumentAdapter;
import com.telsaria.ampintellij.ui.ptable.GroupRenderer;
import com.telsaria.ampintellij.ui.ptable.PTable;
import com.telsaria.ampintellij.ui.ptable.PTableGroupItem;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.ptable.PTableModel;
import com.telsaria.ampintellij.ui.ptable.WithBackgroundInitialization;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorActionsProvider;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.SdPropertyTable;
import com.intellij.ide.DataManager;
import com.intellij.ide.actions.RevealFileAction;
import com.intellij.ide.ui.LafManager;
import com.intellij.ide.ui.LafManagerListener;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.SpeedSearchComparator;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.Alarm;
import com.intellij.util.BooleanFunction;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StatusText;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RowFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public abstract class PTablePropertiesPanel extends JPanel implements EntityAttributeOwner, LafManagerListener {

    public static final String PLACE = "TopPropertiesPanelActions";
    /**
     * Popup variant of PLACE, passed when the actions popup is built in TopPanel.
     */
    public static final String POPUP_PLACE = ActionPlaces.getPopupPlace(PLACE);

    /**
     * Unit and block scroll amounts for the table's vertical scroll bar, applied in
     * createTablePanel.
     */
    private static final int VERTICAL_SCROLLING_UNIT_INCREMENT = 50;
    private static final int VERTICAL_SCROLLING_BLOCK_INCREMENT = 25;

    private static final Logger log = Logger.getInstance(PTablePropertiesPanel.class);

    protected final Project project;
    private final TopPanel topPanel;
    /**
     * Debounces selectItem requests and is disposed together with the project's ParentDisposable.
     */
    private final Alarm mySelectionAlarm;
    @Nullable
    protected InspectorModel model;
    /**
     * tablePanel, propertiesTable, propertiesModel, myRowSorter and myFilter are all replaced each
     * time createPropertiesTable runs, so code must read these fields afresh instead of keeping
     * the old instances.
     */
    protected JComponent tablePanel;
    protected PTable propertiesTable;

    protected PTableModel propertiesModel;

    protected TableRowSorter<PTableModel> myRowSorter;

    protected MyFilter myFilter;

    @Nullable
    public InspectorModel getModel() {
        return model;
    }

    public PTablePropertiesPanel(Project project) {
        super(new BorderLayout());
        this.project = project;
        // The table is created before createTopPanel runs. This also calls the abstract
        // getPropertiesTableEmptyText from the constructor, before any subclass field initialisers
        // have run.
        createPropertiesTable();

        topPanel = createTopPanel();
        add(topPanel, BorderLayout.NORTH);

        ParentDisposable parentDisposable = ParentDisposable.getInstance(project);
        // Keeps this panel subscribed to look-and-feel changes for as long as the project's
        // ParentDisposable lives.
        project.getMessageBus().connect(parentDisposable).subscribe(LafManagerListener.TOPIC, this);

        mySelectionAlarm = new Alarm(parentDisposable);
    }

    @Override
    public void lookAndFeelChanged(@NotNull LafManager source) {
        // Rebuilds the table from scratch: the old scroll pane is removed, a new model, table,
        // sorter and filter are created and added, and items are reloaded with recreate=true.
        if (project.isDisposed()) {
            return;
        }
        remove(tablePanel);
        createPropertiesTable();
        initPropertyItems(true);
    }

    protected TopPanel createTopPanel() {
        return new TopPanel();
    }

    /**
     * Items for set in properties table.
     */
    protected abstract List<PTableItem<?>> getSortedItems();

    /**
     * Actions for the actions drop-down of the top panel.
     */
    protected List<? extends AnAction> getAvailableIntentions() {
        return model == null ? Collections.emptyList() : InspectorActionsProvider.getAllInspectorItems(model);
    }

    /**
     * Runs computePTableItems off the UI thread and hands the result to initPropertiesItems on the
     * UI thread. In unit-test mode both steps run synchronously on the calling thread. If the
     * project is disposed or in dumb mode, nothing happens and the table keeps its previous items.
     */
    private void initPropertyItems(boolean recreate) {
        Application application = ApplicationManager.getApplication();
        Runnable runnable = () -> {
            if (project.isDisposed()) {
                return;
            }

            // do not perform heavy computation if in dumb mode
            if (DumbService.isDumb(project)) {
                return;
            }

            PTableItemsWrapper itemsWrapper = computePTableItems();

            if (application.isUnitTestMode()) {
                initPropertiesItems(itemsWrapper, recreate);
            } else {
                application.invokeLater(() -> initPropertiesItems(itemsWrapper, recreate));
            }
        };

        if (application.isUnitTestMode()) {
            runnable.run();
        } else {
            application.executeOnPooledThread(runnable);
        }
    }

    /**
     * Installs computed items on the UI thread. An active editor is removed without committing its
     * value, and the selected row index is captured before setItems replaces the rows. After that,
     * renderers and editors are set up, the selection is restored and the name column is resized.
     * On failure the table is emptied and an error status is shown instead.
     */
    private void initPropertiesItems(PTableItemsWrapper itemsWrapper, boolean recreate) {
        if (project.isDisposed()) {
            return;
        }

        if (propertiesTable.isEditing()) {
            propertiesTable.removeEditor();
        }

        int selectedRow = propertiesTable.getSelectedRow();

        Exception exception = itemsWrapper.exception;
        if (exception == null) {
            List<PTableItem<?>> sortedItems = itemsWrapper.items;
            propertiesTable.getModel().setItems(sortedItems);

            initRenderAndEditorTable(recreate);

            if (propertiesTable.getRowCount() > 0) {
                // restoreSelection receives the row index captured before setItems, together with
                // whatever item the table reports as selected after the new items were set.
                PTableItem<?> itemTrx = propertiesTable.getSelectedItem();
                propertiesTable.restoreSelection(selectedRow, itemTrx);
            }

            adjustNameColumnWidth(sortedItems);

        } else {
            exceptionDuringActivating(exception);
        }

        // Revalidates the look of the whole panel on both paths, so the new rows or the error text
        // become visible.
        updateUI();
    }

    public void exceptionDuringActivating(Exception e) {
        // Empties the table and replaces its empty-state text with an error line plus secondary
        // links. The exception itself is only logged at info level.
        propertiesTable.getModel().setItems(Collections.emptyList());
        log.info(e);

        StatusText tableStatusText = propertiesTable.getEmptyText();
        tableStatusText.clear();
        tableStatusText.appendText(
                ToolWindowResourceBundle.message("properties.calculation.error"),
                SimpleTextAttributes.ERROR_ATTRIBUTES, null
        );

        String exceptionMessage = e.getMessage();
        // The "Exception message" link and its separator appear only when the message is
        // non-empty; "Log for details" is always added.
        if (StringUtil.isNotEmpty(exceptionMessage)) {
            tableStatusText.appendSecondaryText(
                    "Exception message",
                    SimpleTextAttributes.LINK_ATTRIBUTES,
                    event -> notifyAtSchemePanel(exceptionMessage)
            );
            tableStatusText.appendSecondaryText(" | ", SimpleTextAttributes.REGULAR_ATTRIBUTES, null);
        }
        tableStatusText.appendSecondaryText(
                "Log for details",
                SimpleTextAttributes.LINK_ATTRIBUTES,
                event -> {
                    // Reveals idea.log inside the IDE's log directory.
                    File logFile = new File(PathManager.getLogPath(), "idea.log");
                    RevealFileAction.openFile(logFile);
                }
        );
    }

    private void notifyAtSchemePanel(@NotNull String message) {
        JBPopupFactory popupFactory = JBPopupFactory.getInstance();
        // Shows the message as HTML in an error balloon centred on the table; any click or key
        // press outside the balloon closes it.
        Balloon balloon = popupFactory.createHtmlTextBalloonBuilder(message, MessageType.ERROR, null)
                .setHideOnClickOutside(true)
                .setHideOnKeyOutside(true)
                .createBalloon();
        balloon.showInCenterOf(propertiesTable);
    }

    /**
     * Initialization a renders and editors for table
     */
    protected abstract void initRenderAndEditorTable(boolean recreate);

    /**
     * Sizes column 0 to the widest label among all items and their descendants, plus 20 px of
     * padding. For example, a widest label of 130 px (icon with spacing plus text) gives a
     * preferred width of 150.
     */
    protected void adjustNameColumnWidth(@NotNull List<? extends PTableItem> items) {
        TableColumn firstColumn = propertiesTable.getColumnModel().getColumn(0);

        // Min and max are relaxed first because TableColumn clamps the preferred width into that
        // range.
        firstColumn.setMinWidth(0);
        firstColumn.setMaxWidth(1000);

        Font font = propertiesTable.getFont();
        FontMetrics metrics = propertiesTable.getFontMetrics(font);
        int width = 0;
        for (PTableItem item : items) {
            width = getWidthRecursive(width, item, metrics);
        }
        // pad bit
        width = width + 20;
        firstColumn.setPreferredWidth(width);
    }

    /**
     * Returns the larger of width and the label widths of item and every descendant. A child's
     * label comes from its parent's getChildLabel instead of its own name, and each width adds the
     * group renderer's icon-with-spacing width.
     */
    public int getWidthRecursive(int width, PTableItem item, FontMetrics metrics) {
        List children = item.getChildren();
        String title = item.getParent() != null ? item.getParent().getChildLabel(item) : item.getName();
        GroupRenderer.Companion companion = GroupRenderer.Companion;
        int itemWidth = companion.getIconWithSpacingWidth(item) + metrics.stringWidth(title);
        int newWidth = Math.max(itemWidth, width);

        if (children == null || children.isEmpty()) {
            return newWidth;
        }

        for (Object child : children) {
            int childWidth = getWidthRecursive(newWidth, (PTableItem) child, metrics);
            newWidth = Math.max(childWidth, newWidth);
        }
        return newWidth;
    }

    /**
     * The open cell edit is stopped while the old model is still current, and only then is the
     * field switched and the table reloaded.
     */
    @Override
    public void setModel(@Nullable InspectorModel model) {
        commitActiveEditor();

        this.model = model;
        refresh();
    }

    /**
     * Updates the actions drop-down, then reloads the items; outside unit-test mode the new items
     * appear later, not when this returns.
     */
    protected void refresh() {
        topPanel.updateActions();
        initPropertyItems(false);
    }

    protected class TopPanel extends BorderLayoutPanel {

        private final SearchField searchField;

        protected JComponent actionsField;

        public TopPanel() {
            super();
            searchField = new SearchField();
            addToCenter(searchField);
            setBorder(JBUI.Borders.customLine(JBColor.border(), 0, 0, 1, 0));
        }

        /**
         * Adds the actions drop-down at most once: after it exists, later calls return at once.
         * While the model has no actions nothing is added, so a later model that has actions can
         * still create it.
         */
        protected void updateActions() {
            if (actionsField != null) {
                return;
            }
            // create actions button
            List<? extends AnAction> availableIntentions = getAvailableIntentions();
            if (availableIntentions.isEmpty()) {
                return;
            }
            actionsField = new InspectorActionsProvider.Companion.ActionsDropDownLink("Actions", linkLabel -> {
                // The group is rebuilt from getAvailableIntentions each time the popup opens, so
                // it lists the actions of the model current at that moment.
                DefaultActionGroup actionGroup = new DefaultActionGroup("Actions", true);
                actionGroup.addAll(getAvailableIntentions());

                DataContext dataContext = DataManager.getInstance().getDataContext(linkLabel);

                return JBPopupFactory.getInstance().createActionGroupPopup(
                        null,
                        actionGroup,
                        dataContext,
                        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                        false,
                        POPUP_PLACE
                );
            });
            // The link and the panel take the search editor's background so that the top strip
            // looks uniform.
            actionsField.setBackground(searchField.getTextEditor().getBackground());
            actionsField.setBorder(BorderFactory.createEmptyBorder());
            setBackground(searchField.getTextEditor().getBackground());

            addToRight(actionsField);
        }
    }

    private void commitActiveEditor() {
        // Commits the open edit through stopCellEditing rather than cancelling it.
        TableCellEditor editor = propertiesTable.isEditing() ? propertiesTable.getCellEditor() : null;
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    private void createPropertiesTable() {
        // Builds a new model, table, empty-state text, sorter and filter, and adds the scroll pane
        // to the centre; the sorter is only attached to the table by setFilter.
        propertiesModel = new PTableModel();
        propertiesTable = new SdPropertyTable(propertiesModel);
        StatusText tableStatusText = propertiesTable.getEmptyText();
        tableStatusText.clear();
        tableStatusText.appendText(getPropertiesTableEmptyText());
        myRowSorter = new TableRowSorter<>();
        myFilter = new MyFilter();

        tablePanel = createTablePanel();
        add(tablePanel, BorderLayout.CENTER);
    }

    @NotNull
    protected JComponent createTablePanel() {
        JScrollPane panel = ScrollPaneFactory.createScrollPane(propertiesTable);
        panel.getVerticalScrollBar().setUnitIncrement(VERTICAL_SCROLLING_UNIT_INCREMENT);
        panel.getVerticalScrollBar().setBlockIncrement(VERTICAL_SCROLLING_BLOCK_INCREMENT);
        panel.setBorder(BorderFactory.createEmptyBorder());
        return panel;
    }

    @NotNull
    protected abstract String getPropertiesTableEmptyText();

    @TestOnly
    public PTable getPropertiesTable() {
        return propertiesTable;
    }

    /**
     * The component that takes the focus when the inspector is focused; subclasses choose.
     */
    public JComponent getFocusComponent() {
        return propertiesTable;
    }

    protected SearchField getSearchField() {
        return topPanel.searchField;
    }

    public class SearchField extends SearchTextField {
        public SearchField() {
            // History is enabled and stored under the "PROPERTY_SEARCH_HISTORY" key.
            super(true, "PROPERTY_SEARCH_HISTORY");
            JBTextField textEditor = getTextEditor();

            textEditor.putClientProperty("JTextField.Search.GapEmptyText", JBUI.scale(-1));

            // Shows the placeholder status only while the text is empty.
            textEditor.putClientProperty("StatusVisibleFunction", (BooleanFunction<JBTextField>) given -> given.getText().isEmpty());
            textEditor.setBorder(JBUI.Borders.empty());
            // Both Enter and every document change feed setFilter with the field's full text.
            textEditor.addActionListener(e -> {
                String filterText = textEditor.getText();
                setFilter(filterText);
            });
            addDocumentListener((DocumentAdapter) e -> {
                try {
                    // Reads the whole document from offset 0 to its length, so the filter always
                    // receives the complete current query.
                    String filterText = e.getDocument().getText(0, e.getDocument().getLength());
                    setFilter(filterText);
                } catch (BadLocationException ex) {
                    log.warn(ex);
                }
            });
        }
    }

    public void setFilter(@NotNull String filter) {
        // Selection is captured before the sorter changes and restored afterwards, because view
        // row indices shift when rows are filtered.
        int selectedRow = propertiesTable.getSelectedRow();
        PTableItem<?> item = propertiesTable.getSelectedItem();
        if (filter.isEmpty()) {
            // An empty filter removes the sorter entirely, so all rows are shown in model order.
            propertiesTable.setRowSorter(null);
        } else {
            myFilter.setPattern(filter);
            // The shared sorter is bound to the current model each time, because
            // createPropertiesTable may have replaced that model.
            myRowSorter.setModel(propertiesModel);
            myRowSorter.setRowFilter(myFilter);
            // Clearing the sort keys keeps the filtered rows in model order.
            myRowSorter.setSortKeys(null);
            propertiesTable.setRowSorter(myRowSorter);
        }
        propertiesTable.restoreSelection(selectedRow, item);
    }

    /**
     * A row passes when the speed-search pattern matches its item's name, its parent's name, or,
     * for a group, the name of any direct child. For example, with the pattern "col", a group
     * "Layout" with a child "color" stays visible.
     */
    private static class MyFilter extends RowFilter<PTableModel, Integer> {

        private final SpeedSearchComparator myComparator;
        private String myPattern;

        private MyFilter() {
            myComparator = new SpeedSearchComparator(false);
            myPattern = "";
        }

        private void setPattern(@NotNull String pattern) {
            myPattern = pattern;
        }

        @Override
        public boolean include(RowFilter.Entry<? extends PTableModel, ? extends Integer> entry) {
            // Column 0 holds the row's PTableItem.
            PTableItem<?> action = (PTableItem<?>) entry.getValue(0);

            if (isMatch(action.getName())) {
                return true;
            }

            if (action.getParent() != null && isMatch(action.getParent().getName())) {
                return true;
            }

            if (!(action instanceof PTableGroupItem group)) {
                return false;
            }

            for (PTableItem<?> child : group.getChildren()) {
                if (isMatch(child.getName())) {
                    return true;
                }
            }
            return false;
        }

        private boolean isMatch(@NotNull String text) {
            return myComparator.matchingFragments(myPattern, text) != null;
        }
    }

    public interface ModelActionsHolder {
        List<AnAction> getActions(InspectorModel model);
    }

    public void selectItem(Predicate<PTableItem<?>> pTableItemPredicate, Runnable callback) {
        // Scans rows 0 to getRowCount()-1 and selects the first one whose item satisfies the
        // predicate. The callback runs whether or not a row matched.
        Runnable selection = () -> {
            for (int i = 0; i < propertiesTable.getRowCount(); i++) {
                PTableItem<?> item = propertiesTable.getItemAt(i);

                if (pTableItemPredicate.test(item)) {
                    propertiesTable.changeSelection(i, 0, false, false);
                    if (callback != null) {
                        callback.run();
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.run();
            }
        };

        // only the latest selection request runs, after a short delay
        mySelectionAlarm.cancelAllRequests();
        mySelectionAlarm.addRequest(selection, 100);
    }

    /**
     * Wraps the outcome so the UI step can tell success from failure. A ProcessCanceledException
     * yields an empty list with no error, so the table is simply cleared. Any other exception
     * yields an empty list plus the exception, which initPropertiesItems shows as an error status.
     */
    private PTableItemsWrapper computePTableItems() {
        try {
            List<PTableItem<?>> sortedItems = getSortedItems();
            initValues(sortedItems);

            return new PTableItemsWrapper(sortedItems, null);
        } catch (Exception e) {
            if (e instanceof ProcessCanceledException) {
                // cancelled: show no items and no error
                return new PTableItemsWrapper(Collections.emptyList(), null);

            } else {
                return new PTableItemsWrapper(Collections.emptyList(), e);
            }
        }
    }

    @RequiresBackgroundThread
    private static void initValues(List<PTableItem<?>> sortedItems) {
        // Expands each item through flatten and calls initNonBlocking on every
        // WithBackgroundInitialization item with a parallel stream. This runs on
        // initPropertyItems' background thread, before the items reach the table.
        sortedItems.stream()
                .flatMap(PTableItem::flatten)
                .filter(it -> it instanceof WithBackgroundInitialization)
                .map(it -> (WithBackgroundInitialization) it)
                .parallel()
                .forEach(WithBackgroundInitialization::initNonBlocking);
    }

    /**
     * exception is null both on success and on cancellation; items is empty whenever the
     * computation threw.
     */
    private static class PTableItemsWrapper {
        private final List<PTableItem<?>> items;
        private final Exception exception;

        public PTableItemsWrapper(List<PTableItem<?>> items, Exception exception) {
            this.items = items;
            this.exception = exception;
        }
    }
}
