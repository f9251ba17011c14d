/*
 * Shows a dialog for creating or editing one JPA entity attribute and, on OK, writes the result
 * into the entity's source. The Builder collects the project, entity model, PSI class, editor,
 * insert position and flags, and the constructor sets the title and calls init. init builds a
 * properties panel with a tips panel under it. On OK the dialog commits the form and, unless told
 * not to commit, finds the entity class from the editor's file. It then inserts the field inside a
 * write command, moves the caret there, and may check the inverse side and generate
 * equals/hashCode for the target entity. Performance tips from the form reach ErrorPanel, which
 * shows the most severe one and offers its fixes.
 */
package com.telsaria.ampjpb.ui.entity;

import com.telsaria.ampintellij.ui.StudioMigPanel;
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper;
import com.telsaria.ampjpb.action.insight.GenerateEntityAttributeHandler;
import com.telsaria.ampjpb.backend.ed.EntityWriter;
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig;
import com.telsaria.ampjpb.help.JpaHelpConstants;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.component.LearnMoreLink;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.AttributeFix;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.AttributeTipInfo;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.ui.settings.EntityDeclarationConfigurable;
import com.telsaria.ampjpb.util.CacheHolder;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.SUastUtils;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.RoundedLineBorder;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.DropDownLink;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kotlin.Unit;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityAttributeEditDialog extends HDialogWrapper {
    /**
     * Used to build the popup place for the learn-more popup's size key and for the fixes popup.
     */
    private static final String PLACE = "EntityAttributeEditDialog";
    private final PsiManager psiManager;
    private final boolean isNew;
    private final InsertPosition insertPosition;
    private JPanel centerPanel;
    private final EntityModel entityModel;
    private final EntityAttribute attribute;
    private JpaAttributePropertiesPanel propertiesPanel;
    private ErrorPanel errorPanel;
    private final EntityWriter entityParser;
    private final Editor editor;
    private final boolean doNotCommit;
    /**
     * Maps each read-only property id to true, and init applies it to the form once the dialog is
     * laid out.
     */
    private final Map<String, Boolean> readonlyAttributes;
    /**
     * Defaults to true; init passes its negation to the panel when the constructor runs it, and
     * doOKAction reads it again when OK is pressed.
     */
    private boolean checkInverseAttributeEnabled = true;

    private EntityAttributeEditDialog(Project project,
                                      EntityModel entityModel,
                                      EntityAttribute attribute,
                                      Editor editor,
                                      InsertPosition insertPosition,
                                      boolean doNotCommit, boolean isNew, List<String> readonlyProperties,
                                      PsiClass entityClass) {
        super(project);
        this.attribute = attribute;
        this.editor = editor;
        this.doNotCommit = doNotCommit;
        this.psiManager = PsiManager.getInstance(project);
        this.insertPosition = insertPosition;
        this.entityModel = entityModel;
        // The writer is chosen for the given entity class and later inserts the new field in
        // doGenerate.
        this.entityParser = EntityWriter.getInstance(entityClass);
        this.isNew = isNew;
        // Collectors.toMap throws IllegalStateException on a duplicate key, so naming the same
        // read-only property twice makes construction fail.
        this.readonlyAttributes = readonlyProperties
                .stream()
                .collect(Collectors.toMap(Function.identity(), key -> true));
        // The attribute kind's id goes into the title; Builder.build may replace the title
        // afterwards.
        GenerateEntityAttributeHandler.NewAttributeType attrType = GenerateEntityAttributeHandler.NewAttributeType.getInstance(attribute);
        setTitle(EntityResourceBundle.message("EntityPropertiesPanel.createAttributeCaption", isNew ? "New" : "Edit", attrType.getId()));
        // init runs last because it reads attribute, entityModel, isNew and readonlyAttributes,
        // which must all be set first.
        init();
    }


    /**
     * Called through the panel's tip consumer whenever the form recomputes its tips; an empty list
     * hides the panel.
     */
    public void updatePerformanceTips(List<AttributeTipInfo> tips) {
        errorPanel.setErrors(tips);
    }


    @Override
    public void init() {
        errorPanel = new ErrorPanel();
        // An attribute that already is an EntityAttributeModel is edited in place; any other is
        // first copied into a new model, so the form edits that model and not the passed object.
        EntityAttributeModel attributeModel = attribute instanceof EntityAttributeModel
                ? ((EntityAttributeModel) attribute)
                : new EntityAttributeModel().copyFrom(attribute);
        // Gets a new cache per dialog; the last argument is the negated inverse-check flag.
        propertiesPanel = new JpaAttributePropertiesPanel(project, entityModel, new EntityAttributeBean(attributeModel), new CacheHolder(), null, isNew, !checkInverseAttributeEnabled);
        // Resizes the dialog when a property change makes the form grow or shrink.
        propertiesPanel.setAttributePropertyChangedListener(new ToResizeDialogListener(this));
        propertiesPanel.setTipConsumer(tips -> updatePerformanceTips(tips));
        // centerPanel must exist before super.init, because that call asks createCenterPanel for
        // it.
        centerPanel = new BorderLayoutPanel().addToCenter(propertiesPanel).addToBottom(errorPanel);
        super.init();
        // Read-only flags are applied after super.init, once the form has been built into the
        // dialog.
        readonlyAttributes.forEach((key, value) -> propertiesPanel.setReadOnly(key, value));
        // Ties the panel's lifetime to the dialog, so closing the dialog disposes the panel.
        Disposer.register(getDisposable(), propertiesPanel);
    }

    /**
     * Returns the form's current attribute; after doOKAction has committed it, this holds the
     * edited values.
     */
    public EntityAttribute getAttribute() {
        return propertiesPanel.getAttribute();
    }

    @Override
    protected void doOKAction() {
        // OK pressed before init has built the panel does nothing.
        if (propertiesPanel == null) return;
        try {
            // Commit first, so getAttribute below reflects what the user entered.
            propertiesPanel.commit();
            // In no-commit mode the dialog closes without touching source, and the caller reads
            // the result through getAttribute.
            if (doNotCommit) {
                super.doOKAction();
                return;
            }
            EntityAttribute createdAttribute = propertiesPanel.getAttribute();
            // Resolves the class under a read action and waits for it; a null result means nothing
            // is written.
            PsiClass psiClass = ReadAction.nonBlocking(() -> getPsiClass()).executeSynchronously();
            Entity entity = psiClass != null ? EntityPsi.getInstance(psiClass) : propertiesPanel.getEntity();
            // If any of the three is null the write is skipped, but the dialog still goes on and
            // closes.
            if (createdAttribute != null && psiClass != null && entity != null) {
                // The insertion runs as a write command, so it is allowed to change PSI and can be
                // undone as one step.
                WriteCommandAction.writeCommandAction(project)
                        .run(() -> {
                            doGenerate(psiClass, entity, createdAttribute);
                        });
            }
            // The inverse side is checked only after the field has been written.
            if (checkInverseAttributeEnabled) {
                propertiesPanel.checkInverse();
            }
            // equals/hashCode are generated for the attribute's target entity class, not for the
            // class being edited, and only when the type is an entity.
            if (propertiesPanel.generateEqualsAndHashCode() && createdAttribute != null) {
                Datatype type = createdAttribute.getType();
                if (type instanceof Entity) {
                    PsiClass invClass = ((EntityPsi) type).getPsiClass();
                    JpabGenerateEqualsAndHashCodeHandler equalsAndHashCodeHandler = new JpabGenerateEqualsAndHashCodeHandler();
                    equalsAndHashCodeHandler.generate(project, invClass, null);
                }
            }
        } catch (ProcessCanceledException pce) {
            // Cancellation is rethrown so the platform can handle it instead of showing it as an
            // error.
            throw pce;
        } catch (Exception e) {
            // Any other failure is shown in the dialog, which stays open; the ID strategy below is
            // then not saved.
            setErrorText(ExceptionUtils.getMessage(e));
            return;
        }
        // When the generation strategy field is shown, its chosen value becomes the project
        // default for new entity IDs.
        if (propertiesPanel.getProps().isVisibleField("generatedStrategy")) {
            JpaBuddyIdeaProjectConfig.getInstance(project).newEntityIdStrategy = (EntityAttribute.GeneratedStrategy) propertiesPanel.getProps()
                    .getPropertyValue("generatedStrategy");
        }
        super.doOKAction();
    }

    /**
     * Must be called before OK is pressed to affect doOKAction.
     */
    public void setCheckInverseAttributeEnabled(boolean checkInverseAttributeEnabled) {
        this.checkInverseAttributeEnabled = checkInverseAttributeEnabled;
    }


    @Nullable
    protected String getConfigurableName() {
        return EntityDeclarationConfigurable.DISPLAY_NAME;
    }

    @Nullable
    @Override
    protected String getHelpId() {
        if (isNew) {
            if (attribute.isId()) {
                return JpaHelpConstants.PluginDoc.IdAndGenerationStrategy;
            } else if (attribute.isVersion()) {
                return JpaHelpConstants.Jboss.Version;
            } else if (attribute.getMappingType() == EntityAttribute.MappingType.ASSOCIATION) {
                return JpaHelpConstants.PluginDoc.AssociationsPerformanceTips;
            }
        }
        return JpaHelpConstants.Jboss.DomainModelEntity;
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
        // Validation is left entirely to the form; each ValidationInfo it returns is shown by the
        // dialog.
        return propertiesPanel.doValidateForm();
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return propertiesPanel.getPreferredFocusedComponent();
    }

    @NotNull
    @Override
    protected Action getOKAction() {
        // The OK action makes the form commit its pending edits before the default OK handling,
        // which validates and then calls doOKAction.
        return new OkAction() {

            @Override
            protected void doAction(ActionEvent e) {
                propertiesPanel.triggerCommit();
                super.doAction(e);
            }
        };
    }

    /**
     * Works only for an EditorEx backed by a file that declares classes; there it returns the
     * selected entity or the first one, and otherwise null.
     */
    private PsiClass getPsiClass() {
        if (editor instanceof EditorEx) {
            VirtualFile virtualFile = ((EditorEx) editor).getVirtualFile();
            if (virtualFile != null) {
                PsiFile file = psiManager.findFile(virtualFile);
                if (file instanceof PsiClassOwner) {
                    return SUastUtils.getSelectedEntityOrFirst(file, editor);
                }
            }
        }
        return null;
    }


    private void doGenerate(PsiClass aClass, Entity entity, EntityAttribute createdAttribute) {
        // The insert offset comes from insertPosition; for example Caret uses the editor's caret,
        // while the default is after the last existing attribute.
        int caretOffset = EntityUtil.getCaretOffset(aClass, editor, insertPosition);
        PsiElement addedField = entityParser.addAttribute(entity, aClass, createdAttribute, caretOffset);
        // A null result leaves the caret where it was.
        if (addedField != null) {
            editor.getCaretModel().moveToOffset(addedField.getTextOffset());
        }

        // Navigation also requests focus, so the new field is shown in the editor.
        if (addedField instanceof Navigatable) {
            ((Navigatable) addedField).navigate(true);
        }
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return centerPanel;
    }

    public static Builder builder(EntityAttribute attribute, Project project) {
        return new Builder(attribute, project);
    }

    /**
     * A rounded, bordered box that stays hidden until tips arrive; hideMode 3 makes hidden parts
     * take no space in the layout.
     */
    private final class ErrorPanel extends StudioMigPanel {
        private List<AttributeTipInfo> errors = new ArrayList<>();
        private final StudioMigPanel panel = new StudioMigPanel(new LC().hideMode(3).insets("0px").fillX());

        public ErrorPanel() {
            super(new LC().hideMode(3).insets("4px"));
            setBorder(new RoundedLineBorder(JBColor.border(), 10, 1));
            this.add(panel, new CC().growX().width("100%"));
            setVisible(false);
            panel.setVisible(false);
        }

        public void setErrors(List<AttributeTipInfo> tips) {
            if (tips.isEmpty()) {
                setVisible(false);
                panel.setVisible(false);
                return;
            }
            // Sorts ascending by severity and then reverses, so errors.get(0) holds the greatest
            // severity in the enum's natural order.
            errors = tips.stream().sorted(Comparator.comparing(AttributeTipInfo::getSeverity)).collect(Collectors.toList());
            Collections.reverse(errors);
            updateErrors();
        }

        /**
         * Only the first tip gets a label and a learn-more link, but fixes are gathered from all
         * tips. More than one fix gives a drop-down, and exactly one gives a single link.
         */
        private void updateErrors() {
            panel.removeAll();
            if (!errors.isEmpty()) {
                JLabel jLabel = new JLabel(EntityResourceBundle.message("EntityPropertiesPanel.performanceWarning"));
                AttributeTipInfo error = errors.get(0);
                // MORE_EFFICIENT tips show a warning icon; every other severity shows an error
                // icon.
                boolean isWarning = error.getSeverity().equals(AttributeTipInfo.Severity.MORE_EFFICIENT);
                jLabel.setIcon(isWarning ? AllIcons.General.Warning : AllIcons.General.Error);
                panel.add(jLabel, new CC().growX().pushX());
                JpaAttributeForm props = propertiesPanel.getProps();
                String learnMoreText = HProjectUtils.convertTextToFullHtml(error.getDocumentation(props));
                LearnMoreLink learnMoreLink = new LearnMoreLink(project, learnMoreText, (ComponentPopupBuilder it) -> {
                    // The dimension key lets the popup's size be remembered for this place.
                    it.setDimensionServiceKey(project, ActionPlaces.getPopupPlace(PLACE), false);
                    // The callback is a Kotlin function, so it must return Unit.
                    return Unit.INSTANCE;
                });
                panel.add(learnMoreLink, new CC().wrap());
                // anyMatch guarantees at least one fix below, so fixes.get(0) is never taken from
                // an empty list.
                if (errors.stream().anyMatch(it -> !it.getFixes(props).isEmpty())) {
                    List<AttributeFix> fixes = errors.stream().flatMap(it -> it.getFixes(props).stream()).toList();
                    if (fixes.size() > 1) {
                        DropDownLink<String> optimisations = new DropDownLink<>(EntityResourceBundle.title("EntityPropertiesPanel.optimizations"), link -> getListPopup(link));
                        panel.add(optimisations, new CC().wrap());
                    } else {
                        AttributeFix fix = fixes.get(0);
                        panel.add(new ActionLink(fix.getDescription(), (ActionListener) e -> {
                            fix.invoke(props);
                            // A fix can change the form's layout, so the dialog is resized after
                            // it runs.
                            updateSizeDialog();
                        }));
                    }
                }
            }
            setVisible(true);
            panel.setVisible(true);
        }


        @NotNull
        private ListPopup getListPopup(DropDownLink<String> link) {
            JpaAttributeForm props = propertiesPanel.getProps();
            List<AttributeFix> attributeFixes = errors.stream().flatMap(it -> it.getFixes(props).stream()).toList();
            List<AnAction> actions = attributeFixes.stream().sorted(Comparator.comparing(AttributeFix::getExpectedSeverity))
                    .map((AttributeFix fix) ->
                    {
                        // With several fixes, each entry names its expected severity so they can
                        // be told apart.
                        String text = fix.getDescription() + (attributeFixes.size() > 1 ? " [" + fix.getExpectedSeverity().getCaption() + "]" : "");
                        return new AnAction(text) {
                            @Override
                            public void actionPerformed(@NotNull AnActionEvent e) {
                                fix.invoke(props);
                                updateSizeDialog();
                            }
                        };
                    }).collect(Collectors.toList());
            DefaultActionGroup fixes = new DefaultActionGroup(EntityResourceBundle.title("EntityPropertiesPanel.optimizations"), true);
            fixes.addAll(actions);
            DataContext dataContext = DataManager.getInstance().getDataContext(link);
            return JBPopupFactory.getInstance().createActionGroupPopup(
                    null, fixes, dataContext,
                    JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false,
                    ActionPlaces.getPopupPlace(PLACE));
        }
    }


    /** @noinspection UnusedReturnValue*/
    public static class Builder {
        private final Project project;
        /**
         * Defaults: a new attribute inserted after the last existing one and written to source;
         * every default can be changed through the builder methods.
         */
        private boolean isNew = true;

        private InsertPosition insertPosition = InsertPosition.LastExistedAttribute;

        private boolean doNotCommit = false;
        private EntityModel entityModel;

        private PsiClass entityClass;
        /**
         * When set, it replaces the title the constructor builds from the attribute kind.
         */
        private String title;
        private EntityAttribute attribute;
        private Editor editor;
        private List<String> readonlyProperties;

        public Builder(EntityAttribute attribute, Project project) {
            this.attribute = attribute;
            this.project = project;
            this.readonlyProperties = new ArrayList<>();

        }

        public Builder notNewAttribute() {
            this.isNew = false;
            return this;
        }

        public Builder insertPosition(InsertPosition value) {
            this.insertPosition = value;
            return this;
        }

        public Builder entity(EntityModel entity) {
            this.entityModel = entity;
            return this;
        }

        public Builder entityClass(PsiClass psiClass) {
            this.entityClass = psiClass;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder editor(Editor editor) {
            this.editor = editor;
            return this;
        }

        public Builder notCommit() {
            this.doNotCommit = true;
            return this;
        }

        public Builder readonlyProperties(List<String> ids) {
            // Appends to the list, so repeated calls add up; a duplicate id makes construction
            // fail.
            this.readonlyProperties.addAll(ids);
            return this;
        }

        public Builder readonlyProperty(String id) {
            this.readonlyProperties.add(id);
            return this;
        }

        public EntityAttributeEditDialog build() {
            // These checks run only when assertions are enabled; otherwise null values reach the
            // constructor.
            assert entityModel != null : "Entity must not be null";
            assert editor != null : "Editor must not be null";
            assert entityClass != null : "Entity class must not be null";

            EntityAttributeEditDialog entityAttributeEditDialog = new EntityAttributeEditDialog(project, entityModel, attribute, editor, insertPosition, doNotCommit,
                    isNew, readonlyProperties, entityClass);
            // The title is set after construction, so it replaces the one the constructor
            // computed.
            if (title != null) {
                entityAttributeEditDialog.setTitle(title);
            }
            return entityAttributeEditDialog;
        }
    }

    /**
     * Tells EntityUtil.getCaretOffset where in the class the new field is placed.
     */
    public enum InsertPosition {
        Caret, LastExistedAttribute, First, Last
    }
}
