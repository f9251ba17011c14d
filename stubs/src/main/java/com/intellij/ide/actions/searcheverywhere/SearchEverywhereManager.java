// Stand-in for the IntelliJ Platform's SearchEverywhereManager: a search window over the contributors of a tab; typed
// text is searched by each contributor (in the background) and the chosen result handed back to its contributor.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class SearchEverywhereManager {
    private final Project project;
    private volatile String selectedTabId;
    private JDialog dialog;
    private ProgressIndicator running;

    public SearchEverywhereManager(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull SearchEverywhereManager getInstance(@NotNull Project project) {
        return project.getService(SearchEverywhereManager.class);
    }

    public boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    public @Nullable String getSelectedTabID() {
        return selectedTabId;
    }

    /** Opens the search on the tab's contributors (all of them for "All"). */
    public void show(@NotNull String tabId, @Nullable String searchText, @NotNull AnActionEvent initEvent) {
        selectedTabId = tabId;
        List<SearchEverywhereContributor<Object>> contributors = new ArrayList<>();
        for (SearchEverywhereContributorFactory<?> factory : SearchEverywhereContributor.EP_NAME.getExtensionList()) {
            if (!factory.isAvailable(project)) continue;
            @SuppressWarnings("unchecked")
            SearchEverywhereContributor<Object> contributor = (SearchEverywhereContributor<Object>) factory.createContributor(initEvent);
            if ("All".equals(tabId) || contributor.getSearchProviderId().equals(tabId)) contributors.add(contributor);
        }
        if (GraphicsEnvironment.isHeadless()) return;
        JTextField field = new JTextField(searchText == null ? "" : searchText, 40);
        DefaultListModel<Object> model = new DefaultListModel<>();
        JList<Object> list = new JList<>(model);
        // Every row is drawn with the first contributor's renderer, while the platform draws each
        // result with the renderer of the contributor that found it.
        if (!contributors.isEmpty()) list.setCellRenderer(contributors.get(0).getElementsRenderer());
        // A plain JDialog stands in for the platform's Search Everywhere popup.
        dialog = new JDialog();
        dialog.setTitle("Search Everywhere");
        dialog.getContentPane().add(field, BorderLayout.NORTH);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                search(contributors, field.getText(), model);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                search(contributors, field.getText(), model);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                search(contributors, field.getText(), model);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object selected = list.getSelectedValue();
                if (e.getClickCount() < 2 || selected == null) return;
                // The stub does not keep which contributor found an item, so it offers the item to
                // each contributor in turn until one returns true; the platform hands it to the
                // contributor that found it.
                for (SearchEverywhereContributor<Object> contributor : contributors) {
                    if (contributor.processSelectedItem(selected, e.getModifiersEx(), field.getText())) {
                        dialog.dispose();
                        return;
                    }
                }
            }
        });
        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        search(contributors, field.getText(), model);
    }

    private synchronized void search(List<SearchEverywhereContributor<Object>> contributors, String pattern, DefaultListModel<Object> model) {
        if (running != null) running.cancel();
        ProgressIndicator indicator = new EmptyProgressIndicator();
        running = indicator;
        model.clear();
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            for (SearchEverywhereContributor<Object> contributor : contributors) {
                if (pattern.isEmpty() && !contributor.isEmptyPatternSupported()) continue;
                contributor.fetchElements(pattern, indicator, item -> {
                    if (indicator.isCanceled()) return false;
                    SwingUtilities.invokeLater(() -> {
                        if (!indicator.isCanceled()) model.addElement(item);
                    });
                    return true;
                });
            }
        });
    }
}
