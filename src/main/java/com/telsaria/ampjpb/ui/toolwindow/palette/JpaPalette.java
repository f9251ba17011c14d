/*
 * Implements an IDE tool-window palette: a search field at the top, a category list on the left
 * and an item list in the centre. updateContent records the current file through a smart pointer,
 * installs a palette drop handler on the editor and, once indexes are ready, rebuilds the model.
 * searchComponents turns the query into a case-insensitive regex and collects matching items in a
 * non-blocking read action off the UI thread. updateModel then regroups the results into
 * categories and restores the category selection. An item reaches the source through Enter,
 * double-click, the popup menu or drag-and-drop, and addItemToSource runs its action later on the
 * UI thread. dispose puts default file drop handlers back on open editors.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampintellij.licensing.sm.PftService;
import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampintellij.ui.DocumentAdapter;
import com.telsaria.ampintellij.ui.toolwindow.palette.Category;
import com.telsaria.ampintellij.ui.toolwindow.palette.CategoryList;
import com.telsaria.ampintellij.ui.toolwindow.palette.CategoryListModel;
import com.telsaria.ampintellij.ui.toolwindow.palette.DesignerPalettePanel;
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemList;
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemListModel;
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.telsaria.ampintellij.ui.toolwindow.palette.item.TitledSeparatorItem;
import com.telsaria.ampjpb.ui.entity.designer.DesignerPanelContent;
import com.telsaria.ampjpb.ui.toolwindow.inspector.JpaPaletteCaretListener;
import com.telsaria.ampjpb.ui.toolwindow.inspector.JpaToolWindowCaretListener;
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowState;
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.designer.clipboard.SimpleTransferable;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.impl.text.FileDropHandler;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.ui.JBColor;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.ImageUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StartupUiUtil;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JpaPalette extends DesignerPanelContent implements DesignerPalettePanel, Disposable {

    private static final Logger log = Logger.getInstance(JpaPalette.class);

    /**
     * Drag-and-drop flavor for a JVM-local object reference of class AtomicReference.
     * createTransferable wraps the selected Item in an AtomicReference under this flavor, so a
     * receiver must ask for this same flavor and unwrap the reference to get the item.
     */
    public static final DataFlavor WRAP_DATA_FLAVOR = new DataFlavor(
            "application/x-java-jvm-local-objectref;class=\"" + AtomicReference.class.getName() + "\"",
            "JPA Palette item");

    private final Project project;
    private final SearchField searchField;

    private final CategoryList myCategoryList;
    private final ItemList myItemList;

    private final AddToSourceAction myAddToDesignAction;
    private final ComponentHelpAction componentHelpAction;

    private final ActionGroup myActionGroup;

    private final CategoryListModel categoryListModel;
    private final ItemListModel itemListModel;
    private final CategorySelectionPropertiesComponent categorySelectionPropertiesComponent;

    /**
     * Synthetic category that is always compared by identity (==), never by name. getCategories
     * puts it first while a search is active or when nothing was found. When it is selected, the
     * item list shows every found item with its category in the caption.
     */
    private final Category ALL_RESULTS_CATEGORY = new Category("All Results");

    private final PsiManager psiManager;
    private final ItemComponentsStore itemComponentsStore;
    /**
     * Stays null until updateContent runs. Until then getPsiFile returns null, so searching and
     * adding items both return early.
     */
    private @Nullable SmartPsiElementPointer<PsiFile> filePointer;

    /**
     * Last palette contributor detected for the editor. updateSearchComponents compares it by
     * reference to decide whether to reload. updateContent clears it when the file declares more
     * than one class, which forces the next reload.
     */
    private PaletteContributor ownerType;

    /**
     * Name of the category to reselect after the next updateModel. The search field's document
     * listener sets it before each search, and updateModel consumes it and clears it.
     */
    private @Nullable String pendingCategoryName;

    public JpaPalette(Project project) {
        super();
        final BorderLayout layout = new BorderLayout();
        setLayout(layout);

        this.project = project;
        this.itemComponentsStore = JpaItemComponentsStore.Companion.getInstance(project);
        this.categorySelectionPropertiesComponent = new CategorySelectionPropertiesComponent();

        // initialize search field
        searchField = new SearchField();
        add(searchField, BorderLayout.NORTH);

        myCategoryList = new CategoryList();
        myItemList = new ItemList();
        // While the synthetic "All Results" category is selected, items come from several
        // categories, so each caption is qualified with its category.
        myItemList.setItemCaptionSupplier(item -> {
            Category selectedCategory = myCategoryList.getSelectedValue();
            if (selectedCategory == ALL_RESULTS_CATEGORY) {
                return item.getCaptionWithCategory();
            }
            return item.getCaption();
        });
        myAddToDesignAction = new AddToSourceAction();
        componentHelpAction = new ComponentHelpAction(project, myItemList::getSelectedValue);
        myActionGroup = createPopupActionGroup();

        JScrollPane myCategoryScrollPane = createScrollPane(myCategoryList);
        add(myCategoryScrollPane, BorderLayout.WEST);
        add(createScrollPane(myItemList), BorderLayout.CENTER);
        // Registered before the model is set, so later model updates and programmatic selections
        // also flow through categorySelectionChanged and rebuild the item list.
        myCategoryList.addListSelectionListener(event -> categorySelectionChanged());

        categoryListModel = new CategoryListModel();

        myCategoryList.setModel(categoryListModel);

        itemListModel = new ItemListModel();
        myItemList.setModel(itemListModel);
        psiManager = PsiManager.getInstance(project);
        myItemList.setTransferHandler(new ItemTransferHandler());
        // Dragging is enabled only when a display exists; the transfer handler is installed either
        // way.
        if (!GraphicsEnvironment.isHeadless()) {
            myItemList.setDragEnabled(true);
        }

        // The listener is tied to the project-level parent disposable, so it lives as long as the
        // project, not as long as this panel.
        JpaToolWindowCaretListener delegateCaretListener = new JpaPaletteCaretListener(project);
        EditorFactory.getInstance().getEventMulticaster()
                .addCaretListener(delegateCaretListener, ParentDisposable.getInstance(project));

        // Handles popup triggers only; registerKeyboardActions adds a second listener for
        // double-clicks.
        myItemList.addMouseListener(createItemListMouseListener());

        registerKeyboardActions();
    }

    private void registerKeyboardActions() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires these bindings while the list itself or a
        // component inside it has focus. Enter adds the selected item and Shift+F1 opens component
        // help.
        myItemList.registerKeyboardAction(
                e -> keyboardActionPerformed(e, myAddToDesignAction),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        myItemList.registerKeyboardAction(
                e -> keyboardActionPerformed(e, componentHelpAction),
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.SHIFT_DOWN_MASK),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        log.debug("Register item list mouse listener");

        myItemList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                log.debug("Item list mouse click");
                // The first click of a double-click has already selected the row, so the add
                // action works on the item under the pointer.
                if (e.getClickCount() == 2) {
                    log.debug("Double count click");
                    keyboardActionPerformed(e, myAddToDesignAction);
                }
            }
        });
    }

    /**
     * Builds an AnActionEvent from this panel's data context with the place "ToolwindowPopup". An
     * input event is passed only when the event's source is itself an InputEvent; otherwise null
     * is passed.
     */
    private void keyboardActionPerformed(@NotNull EventObject event, @NotNull AnAction action) {
        DataContext dataContext = DataManager.getInstance().getDataContext(this);
        InputEvent inputEvent = event.getSource() instanceof InputEvent ? (InputEvent) event.getSource() : null;
        action.actionPerformed(
                AnActionEvent.createFromAnAction(action, inputEvent, "ToolwindowPopup", dataContext));
    }


    private MouseListener createItemListMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mousePressed(@NotNull final MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // on which of the two events reports it.
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }

            @Override
            public void mouseReleased(@NotNull final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }

            private void showPopupMenu(@NotNull final MouseEvent e) {
                // Selects the row under the pointer before the menu opens, so both actions work on
                // the clicked item rather than the previous selection.
                myItemList.setSelectedIndex(myItemList.locationToIndex(e.getPoint()));
                final ActionPopupMenu popupMenu = ActionManager.getInstance().createActionPopupMenu("ToolwindowPopup", myActionGroup);
                popupMenu.getComponent().show(myItemList, e.getX(), e.getY());
            }
        };
    }

    private void categorySelectionChanged() {
        final Category selectedCategory = myCategoryList.getSelectedValue();
        // A null selection, for example after the model is replaced, snaps back to index 0. That
        // fires this listener again, and the second call then runs the normal path.
        if (selectedCategory == null) {
            myCategoryList.setSelectedIndex(0);
            return;
        }

        updateItemListModel(selectedCategory);

        // Preselects the first item so Enter or Shift+F1 work without a click.
        myItemList.setSelectedIndex(0);

        // Every selection change, including programmatic ones made by updateModel, is persisted
        // under the key for the current contributor type.
        categorySelectionPropertiesComponent.saveSelectedCategoryIndex();
    }

    private void updateItemListModel(@NotNull Category selectedCategory) {
        if (selectedCategory == ALL_RESULTS_CATEGORY) {
            // The synthetic category has no items of its own; it shows every non-separator item
            // held by the category model.
            itemListModel.update(categoryListModel.getItemsWithoutSeparators());
        } else {
            itemListModel.update(selectedCategory.getItems());
        }
    }

    private ActionGroup createPopupActionGroup() {
        final DefaultActionGroup group = new DefaultActionGroup();

        group.add(myAddToDesignAction);
        group.add(componentHelpAction);

        return group;
    }


    private JScrollPane createScrollPane(final JComponent component) {
        final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(
                component,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.getVerticalScrollBar().setBlockIncrement(25);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    public class SearchField extends SearchTextField {
        public SearchField() {
            // Search history is enabled and stored under the given key.
            super(true, "COMPONENT_SEARCH_HISTORY");
            JBTextField editor = getTextEditor();
            editor.putClientProperty("JTextField.Search.GapEmptyText", JBUI.scale(-1));
            // The status text is shown only while the field is empty.
            editor.putClientProperty("StatusVisibleFunction", (Predicate<JBTextField>) field -> field.getText().isEmpty());

            Border border = JBUI.Borders.customLine(JBColor.border(), 1, 0, 1, 0);
            editor.setBorder(border);

            // Enter re-runs the search with the current text; the document listener below already
            // searches on every edit.
            editor.addActionListener(e -> {
                String filterText = editor.getText();
                searchComponents(filterText);
            });
            addDocumentListener((DocumentAdapter) e -> {
                try {
                    // Read before searching, because searchComponents rebuilds the category model
                    // and resets the selection to the saved index. The category with the same name
                    // is then selected again once the rebuilt model arrives.
                    Category previouslySelectedCategory = myCategoryList.getSelectedValue();
                    pendingCategoryName = previouslySelectedCategory != null ? previouslySelectedCategory.getName() : null;

                    // Reads the whole document. BadLocationException arises only for an invalid
                    // range and is just logged.
                    String text = e.getDocument().getText(0, e.getDocument().getLength());
                    searchComponents(text);
                } catch (BadLocationException ex) {
                    log.warn(ex);
                }
            });
        }
    }

    @Override
    public void updateContent(@Nullable EditorEx editor, @NotNull PsiFile psiFile) {
        // A null editor leaves the file pointer, drop handler and contributor unchanged.
        if (editor == null) {
            return;
        }
        categorySelectionPropertiesComponent.updateContent(editor, psiFile);
        filePointer = SmartPointerManager.createPointer(psiFile);
        // Only EditorImpl accepts a drop handler; dispose later replaces it with a default
        // FileDropHandler.
        if (editor instanceof EditorImpl editorImpl) {
            var dropHandler = new JpaPaletteDropHandler(editor, this);
            editorImpl.setDropHandler(dropHandler);
        }
        if (psiFile instanceof PsiClassOwner classOwner) {
            // Clearing the contributor makes the next updateSearchComponents see a change and
            // reload the items. With zero or one class, the contributor is kept.
            if (classOwner.getClasses().length > 1) {
                ownerType = null;
            }
        }
        // Deferred until indexing finishes; initSearchComponents then re-applies whatever text is
        // in the search field.
        DumbService.getInstance(project).runWhenSmart(this::initSearchComponents);
    }

    @Override
    public void dispose() {
        // Once the project is disposed, its editor manager is not queried, so no handlers are
        // restored.
        if (project.isDisposed()) {
            return;
        }
        // restore the default drop handlers
        StreamEx.of(FileEditorManager.getInstance(project).getAllEditors())
                .select(TextEditor.class)
                .map(TextEditor::getEditor)
                .nonNull()
                .select(EditorImpl.class)
                .forEach(editor -> editor.setDropHandler(new FileDropHandler(editor)));
    }

    /**
     * Reloads the palette items when the palette contributor of the editor changes.
     *
     * @param editor         editor where the content must be added
     * @param delayUpdate    if {@code true} then the model is also reloaded when the contributor reports a PSI change
     * @param forceReloading if {@code true} then update model with reloading items without checking previous state
     */
    public void updateSearchComponents(@NotNull EditorImpl editor, boolean delayUpdate, boolean forceReloading) {
        // In dumb mode the call is dropped, with no retry scheduled here.
        if (DumbService.isDumb(project)) {
            return;
        }
        PsiFile psiFile = getPsiFile();
        if (psiFile == null) {
            return;
        }

        // The contributor is computed in a non-blocking smart-mode read action and compared on the
        // UI thread. Because && binds tighter than ||, items reload when the contributor differs
        // by reference, or when forced, or when delayUpdate is set and a non-null contributor
        // reports a PSI change. For example, the same contributor with delayUpdate true and
        // updateOnPsiChange true reloads, while the same one with delayUpdate false does not.
        ReadAction
                .nonBlocking(() -> itemComponentsStore.getModelType(psiFile, editor))
                .inSmartMode(project)
                .finishOnUiThread(ModalityState.any(), paletteContributor -> {
                    if (paletteContributor != ownerType || forceReloading
                            || paletteContributor != null && delayUpdate
                            && paletteContributor.updateOnPsiChange(psiFile, editor)) {
                        ownerType = paletteContributor;
                        initSearchComponents();
                    }
                })
                .submit(AppExecutorUtil.getAppExecutorService());
    }

    public void initSearchComponents() {
        // Blank text such as "   " counts as an empty search, so the wildcard pattern matches
        // every caption.
        if (searchField == null || StringUtils.isBlank(searchField.getText())) {
            searchComponents("");
        } else if (StringUtils.isNotBlank(searchField.getText())) {
            searchComponents(searchField.getText());
        }
    }

    @Nullable
    private PsiFile getPsiFile() {
        if (filePointer == null) {
            return null;
        }

        // The pointer can lose its element when the file's PSI is rebuilt. In that case the file
        // is looked up again from its virtual file and the pointer is recreated; the result may
        // still be null.
        PsiFile psiFile = filePointer.getElement();
        if (psiFile != null) {
            return psiFile;
        }

        final VirtualFile virtualFile = filePointer.getVirtualFile();
        if (virtualFile != null && virtualFile.isValid()) {
            psiFile = psiManager.findFile(virtualFile);
            if (psiFile != null) {
                filePointer = SmartPointerManager.createPointer(psiFile);
            }
            return psiFile;
        }
        return null;
    }

    public void searchComponents(@NotNull String search) {
        PsiFile psiFile = getPsiFile();
        if (psiFile == null) {
            return;
        }

        // Emptiness is checked before the text is wrapped, because the wrapped pattern is never
        // empty.
        final boolean isEmptySearch = StringUtil.isEmpty(search);

        // Each "*" becomes ".*" and the whole text is wrapped so that matches() acts as a
        // contains-test. For example, "one*many" becomes ".*one.*many.*" and matches "OneToMany"
        // case-insensitively. Other regex characters pass through unchanged, so an input such as
        // "(" fails to compile and the method returns without updating the model.
        search = ".*" + search.replace("*", ".*") + ".*";

        final Pattern pattern;
        try {
            pattern = Pattern.compile(search, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (Exception e) {
            return;
        }

        final PsiClass entityClass = EntityUtil.getEntityClass(psiFile);
        Predicate<Item> predicate = item -> {
            // Separators always pass the filter, so getCategories can later keep only the ones
            // that are followed by an item.
            if (item instanceof TitledSeparatorItem) {
                return true;
            }
            final String caption = item.getCaption();
            if (!pattern.matcher(caption).matches()) {
                return false;
            }
            String category = item.getCategory();
            // Items in the indexes category are offered only when the file's entity class is a
            // persistent entity.
            if (ItemComponentsStore.INDEXES_CATEGORY.equals(category)) {
                return entityClass != null && EntityUtil.isPersistentEntity(entityClass);
            }
            return true;
        };
        // Selected editors are captured on the calling thread. Only the first one is used, and
        // only when it is a text editor; otherwise the found list is empty.
        FileEditor[] selectedEditors = FileEditorManager.getInstance(project).getSelectedEditors();

        // coalesceBy with the same project and panel keys cancels an earlier pending search when a
        // new one is submitted, so fast typing leaves only the latest query to finish.
        ReadAction
                .nonBlocking(() -> {
                    List<Item> temp = new ArrayList<>();
                    if (selectedEditors.length > 0 && selectedEditors[0] instanceof TextEditor) {
                        EditorImpl editor = (EditorImpl) ((TextEditor) selectedEditors[0]).getEditor();
                        temp = itemComponentsStore.findItems(psiFile, editor, predicate);
                    }
                    return temp;
                })
                .finishOnUiThread(ModalityState.any(), foundItems -> updateModel(isEmptySearch, foundItems))
                .inSmartMode(project)
                .coalesceBy(project, this)
                .submit(AppExecutorUtil.getAppExecutorService());
    }

    @Override
    public @NotNull
    JComponent getComponent() {
        return this;
    }

    /**
     * Match counts are computed only for a non-empty search, one per category and in the same
     * order. "All Results" counts every found non-separator item. For example, found items [Sep,
     * a, b] in one category give counts [2, 2].
     */
    private void updateModel(boolean isEmptySearch, List<Item> foundItems) {
        final List<Category> categories = getCategories(foundItems, isEmptySearch);

        List<Integer> matchCounts = new ArrayList<>();

        if (!isEmptySearch) {
            for (Category category : categories) {
                List<Item> items;
                if (category == ALL_RESULTS_CATEGORY) {
                    items = foundItems;
                } else {
                    items = category.getItems();
                }
                int count = (int) items.stream()
                        .filter(item -> !(item instanceof TitledSeparatorItem))
                        .count();
                matchCounts.add(count);
            }
        }

        categoryListModel.update(categories, matchCounts);

        if (categories.isEmpty()) {
            itemListModel.update(Collections.emptyList());
        } else {
            Category selectedValue = myCategoryList.getSelectedValue();
            if (selectedValue != null) {
                updateItemListModel(selectedValue);
            }
        }

        // Applies the saved index for the contributor, or 0 when that index is past the end of the
        // rebuilt list. A pending category name then overrides it. Each setSelectedIndex call
        // re-enters categorySelectionChanged, which saves the index again.
        int categoryIndex = categorySelectionPropertiesComponent.getSavedIndexOrDefault();
        if (categoryIndex >= categoryListModel.getSize()) {
            myCategoryList.setSelectedIndex(0);
        } else {
            myCategoryList.setSelectedIndex(categoryIndex);
        }

        if (pendingCategoryName != null) {
            myCategoryList.setSelectedIndex(categoryListModel.getIndexForName(pendingCategoryName));
            pendingCategoryName = null;
        }
    }

    /**
     * Groups keep the order in which their category was first seen, thanks to the LinkedHashMap. A
     * separator is kept only when a real item follows it in the same category, and of several
     * consecutive separators only the last survives. For example, [SepA, SepB, x, SepC] becomes
     * [SepB, x].
     */
    private List<Category> getCategories(List<Item> items, boolean isEmptySearch) {
        final List<Category> categories = new ArrayList<>();
        if (!isEmptySearch || items.isEmpty()) {
            categories.add(ALL_RESULTS_CATEGORY);
        }

        // categories map
        final Map<String, List<Item>> groupedItems = items.stream()
                .collect(Collectors.groupingBy(
                        Item::getCategory,
                        LinkedHashMap::new,
                        Collectors.toList()
                ));

        for (Map.Entry<String, List<Item>> group : groupedItems.entrySet()) {
            String categoryName = group.getKey();
            Category category = findCategoryOrCreate(categories, categoryName);

            List<Item> categoryItems = group.getValue();

            // add items to category
            TitledSeparatorItem lastSeparator = null;
            for (Item item : categoryItems) {
                // add separator only if after that item there is another one. Else ignore separator.
                if (item instanceof TitledSeparatorItem) {
                    lastSeparator = (TitledSeparatorItem) item;
                    continue;
                }

                if (lastSeparator != null) {
                    category.addItem(lastSeparator);
                    lastSeparator = null;
                }
                category.addItem(item);
            }
        }

        return categories;
    }

    /**
     * Returns the first category whose name equals the given name.
     */
    private Optional<Category> findCategory(List<Category> categories, String name) {
        return categories.stream()
                .filter(category -> name.equals(category.getName()))
                .findFirst();
    }

    @NotNull
    private Category findCategoryOrCreate(List<Category> categories, String categoryName) {
        Optional<Category> categoryOpt = findCategory(categories, categoryName);

        if (categoryOpt.isPresent()) {
            return categoryOpt.get();
        }

        Category newCategory = new Category(categoryName);
        categories.add(newCategory);
        return newCategory;
    }

    private class AddToSourceAction extends AnAction {
        AddToSourceAction() {
            super("Add to Source");
            // The shortcut is registered without a component, so it binds to nothing here; the
            // working Enter binding on the list comes from registerKeyboardActions.
            registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)), null);
        }

        @Override
        public void actionPerformed(@NotNull final AnActionEvent e) {
            log.debug("AddToSourceAction#actionPerformed start");
            final Item item = myItemList.getSelectedValue();
            if (item == null) {
                log.debug("list item is null");
                return;
            }
            addItemToSource(item, false);
        }

        @Override
        public void update(@NotNull AnActionEvent event) {
            // Always enabled, and updated on a background thread; a missing selection is handled
            // in actionPerformed.
            event.getPresentation().setEnabled(true);
        }

        @Override
        public @NotNull
        ActionUpdateThread getActionUpdateThread() {
            return ActionUpdateThread.BGT;
        }
    }

    /**
     * The file is resolved immediately, and a warning notification is shown when it is missing.
     * The listener call and the item's action are both deferred with invokeLater and run in that
     * order. An item that does not skip the check runs inside PftService's context for its prem
     * place. isInitiatedByDnD is passed unchanged to both the listener and the item.
     */
    public void addItemToSource(@NotNull Item item, boolean isInitiatedByDnD) {
        final PsiFile psiFile = getPsiFile();

        if (psiFile == null) {
            log.debug("Psi file is null");
            HNotificationManager.getInstance(project).showNotification("Psi file not found in JPA Palette", NotificationType.WARNING);
            return;
        }

        ApplicationManager.getApplication().invokeLater(() -> {
            PaletteEventListener.beforePaletteActionPerformed(project, item, isInitiatedByDnD);

            if (item.skipLicenseCheck()) {
                item.actionPerformed(project, psiFile, isInitiatedByDnD);
            } else {
                PftService.Companion.runPremContext(project, item.getPremPlace(),
                        (Runnable) () -> item.actionPerformed(project, psiFile, isInitiatedByDnD)
                );
            }
        });
    }

    @Override
    public boolean isContentAvailable(@NotNull PsiFile psiFile) {
        try {
            // An IllegalStateException whose message contains "Index is not created for" is logged
            // and reported as no content; any other exception is rethrown.
            return super.isAvailableToolWindow(psiFile) && isPaletteHasItems(psiFile);
        } catch (IllegalStateException e) {
            String excMsg = e.getMessage();
            if (excMsg != null && StringUtil.containsIgnoreCase(excMsg, "Index is not created for")) {
                Logger.getInstance(JpaPalette.class).warn(e);
                return false;
            }
            throw e;
        }
    }

    /**
     * Requires three things: the tool-window state allows a palette for the file, the file is open
     * in a selected EditorImpl-backed text editor, and the store finds a contributor for it.
     */
    private boolean isPaletteHasItems(@NotNull PsiFile psiFile) {
        JpaToolWindowState designerState = JpaToolWindowStateManager.getInstance().getCurrentState();

        if (!designerState.isPaletteAvailable(psiFile)) {
            return false;
        }
        TextEditor editor = getTextEditor(psiFile);
        if (editor == null) {
            return false;
        }

        return itemComponentsStore.getModelType(psiFile, (EditorImpl) editor.getEditor()) != null;
    }

    private @Nullable
    TextEditor getTextEditor(PsiFile psiFile) {
        // Picks the first selected text editor backed by EditorImpl that shows this file; returns
        // null when the file has no virtual file.
        return StreamEx.of(FileEditorManager.getInstance(project).getSelectedEditors())
                .select(TextEditor.class)
                .filter(textEditor -> textEditor.getEditor() instanceof EditorImpl)
                .findFirst(fileEditor -> {
                    VirtualFile virtualFile = psiFile.getVirtualFile();
                    return virtualFile != null && virtualFile.equals(fileEditor.getFile());
                })
                .orElse(null);
    }


    /**
     * Stores the last selected palette category.
     */
    private class CategorySelectionPropertiesComponent {
        /**
         * The stored key is this prefix, ":" and the contributor type, for example
         * "CATEGORY_SELECTION_STORAGE:CONTROLLER", or ":null" when there is no type.
         */
        private static final String PROPERTY_KEY = "CATEGORY_SELECTION_STORAGE";

        private static final String REQUEST_HANDLING_CATEGORY_NAME = "Request Handling";
        private static final String FILTER_CHAIN_CATEGORY_NAME = "Filter Chain";

        private @Nullable PaletteContributorModelType contributorType = null;

        private void updateContent(@Nullable EditorEx editor, @NotNull PsiFile psiFile) {
            contributorType = getContributorType(editor, psiFile);
        }

        private @Nullable
        PaletteContributorModelType getContributorType(@Nullable EditorEx editor, @NotNull PsiFile psiFile) {
            PaletteContributor paletteContributor = getModelType(editor, psiFile);
            return paletteContributor != null ? paletteContributor.contributorType() : null;
        }

        private void saveSelectedCategoryIndex() {
            // PropertiesComponent removes the entry when the value equals the default, so
            // selecting the default category clears what was saved.
            PropertiesComponent.getInstance(project).setValue(getPropertyKey(), JpaPalette.this.myCategoryList.getSelectedIndex(), getDefaultIndex());
        }

        private String getPropertyKey() {
            return PROPERTY_KEY + ":" + contributorType;
        }

        private @Nullable
        PaletteContributor getModelType(@Nullable EditorEx editor, @NotNull PsiFile psiFile) {
            if (editor instanceof EditorImpl) {
                return itemComponentsStore.getModelType(psiFile, (EditorImpl) editor);
            }

            return null;
        }

        private int getSavedIndexOrDefault() {
            int defaultCategoryIndex = getDefaultIndex();
            // Without a contributor type the default is always returned, even though saving still
            // writes under the ":null" key.
            if (contributorType == null) {
                return defaultCategoryIndex;
            }
            return PropertiesComponent.getInstance(project).getInt(getPropertyKey(), defaultCategoryIndex);
        }

        /**
         * The default is looked up by name in the current category model: "Request Handling" for
         * CONTROLLER, "Filter Chain" for SPRING_COMPONENT, otherwise 0. Its value therefore
         * depends on the model's contents at call time.
         */
        private int getDefaultIndex() {
            int defaultCategoryIndex = 0;
            if (contributorType != null) {
                switch (contributorType) {
                    case CONTROLLER:
                        defaultCategoryIndex = categoryListModel.getIndexForName(REQUEST_HANDLING_CATEGORY_NAME);
                        break;
                    case SPRING_COMPONENT:
                        defaultCategoryIndex = categoryListModel.getIndexForName(FILTER_CHAIN_CATEGORY_NAME);
                        break;
                    default:
                        break;
                }
            }
            return defaultCategoryIndex;
        }
    }

    private class ItemTransferHandler extends TransferHandler {

        @Override
        public int getSourceActions(final JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        protected @Nullable
        Transferable createTransferable(@NotNull final JComponent component) {
            final Item selectedItem = myItemList.getSelectedValue();
            if (selectedItem == null) {
                return null;
            }

            final DumbService dumbService = DumbService.getInstance(project);
            // While indexes update, the drag is cancelled by returning null, and a dumb-mode
            // notification explains why.
            if (dumbService.isDumb()) {
                dumbService.showDumbModeNotification("Dragging from the Palette is not available while indices are updating.");
                return null;
            }

            Icon icon = selectedItem.getIcon();
            if (icon == null) {
                icon = AllIcons.FileTypes.Any_type;
            }
            initTransferableImage(component, icon);

            // The AtomicReference wrapper matches the class named in WRAP_DATA_FLAVOR.
            return new SimpleTransferable(new AtomicReference<>(selectedItem), WRAP_DATA_FLAVOR);
        }

        private void initTransferableImage(@NotNull final JComponent component, Icon icon) {
            Image image = IconLoader.toImage(icon, ScaleContext.create(component));
            if (image == null) {
                return;
            }

            image = ImageUtil.scaleImage(image, 1.0);
            // The image is converted in device scale only on Windows with a HiDPI JRE; everywhere
            // else it stays in user scale.
            final boolean inUserScale = !SystemInfo.isWindows || !StartupUiUtil.isJreHiDPI(component);
            BufferedImage bufferedImage = ImageUtil.toBufferedImage(image, inUserScale);

            setDragImage(bufferedImage);
            // Offsets the image by half its size, with a positive sign on Windows and a negative
            // sign elsewhere. For example, a 32×32 image gets (16, 16) on Windows and (-16, -16)
            // on other systems.
            if (SystemInfo.isWindows) {
                setDragImageOffset(new Point(bufferedImage.getWidth() / 2, bufferedImage.getHeight() / 2));
            } else {
                setDragImageOffset(new Point(-bufferedImage.getWidth() / 2, -bufferedImage.getHeight() / 2));
            }
        }
    }
}
