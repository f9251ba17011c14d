/*
 * Adds a new attribute to a JPA entity through a small popup where the user picks an attribute
 * kind with radio buttons and types a Java type into a code-fragment editor. The handler's invoke
 * builds a TypeField for the entity class of the current file, wraps it in a popup and routes key
 * presses. Plain Enter calls processCallBack, which asks TypeField.getAttributeInfo to turn the
 * chosen kind and the resolved type into a NewAttributeInfo, then passes it to
 * GenerateEntityAttributeHandler. If the type does not parse or resolve, the popup stays open. The
 * popup reference is stored in both the handler and TypeField, because each of them cancels it on
 * Enter.
 */
package com.telsaria.ampjpb.action.creation.entity;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampjpb.JpaIcons;
import com.telsaria.ampjpb.action.insight.GenerateEntityAttributeHandler;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.SimpleEnumPsiType;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.JpaAttributeFormFieldFactory;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteIntentReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.JavaCodeFragment;
import com.intellij.psi.JavaCodeFragmentFactory;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeCodeFragment;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.panels.HorizontalBox;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenerateEntityAttributeAction extends EntityGenerateAction {
    public GenerateEntityAttributeAction() {
        // The handler does all the work. The action only supplies it and sets the icon.
        super(new MyCodeInsightActionHandler());
        getTemplatePresentation().setIcon(JpaIcons.Persistence.StandardBasic);
    }

    /**
     * Each invoke overwrites myPopup, and the key handler lambda reads the field when an event
     * arrives, so it always acts on the most recently created popup.
     */
    private static class MyCodeInsightActionHandler implements CodeInsightActionHandler {

        private static final String ATTRIBUTE_TYPE_KEY = "attributeTypeKey";

        private JBPopup myPopup;

        @Override
        public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
            // Files without an entity class open no popup.
            final PsiClass entityClass = EntityUtil.getEntityClass(file);
            if (entityClass == null) {
                return;
            }
            final TypeField typeField = TypeField.create(entityClass);
            // The editor text field is the preferred focus component, so typing goes straight into
            // the type fragment. The cancel key is disabled because Escape is handled instead by
            // the key handler through isCloseRequest.
            myPopup = JBPopupFactory.getInstance()
                    .createComponentPopupBuilder(typeField, typeField.myEditorTextField)
                    .setProject(project)
                    .setModalContext(false)
                    .setCancelOnClickOutside(true)
                    .setRequestFocus(true)
                    .setCancelKeyEnabled(false)
                    .setKeyEventHandler(event -> {
                        KeyEvent e = (KeyEvent) event;
                        if (AbstractPopup.isCloseRequest(e)) {
                            myPopup.cancel();
                            return true;
                        }
                        // Only a key press of Enter with no modifiers submits the type. Other keys
                        // return false so the event reaches the editor normally.
                        if (e != null
                                && e.getID() == KeyEvent.KEY_PRESSED
                                && e.getKeyCode() == KeyEvent.VK_ENTER
                                && e.getModifiers() == 0) {
                            boolean success = processCallBack(typeField, project, editor, entityClass);
                            // If processing fails, the popup is kept open so the user can correct
                            // the typed type.
                            if (success) {
                                myPopup.cancel();
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    })
                    .setTitle(EntityResourceBundle.message("enter.attribute.type"))
                    .setResizable(false)
                    .setMovable(true)
                    .setLocateWithinScreenBounds(false)
                    .createPopup();
            // TypeField needs the popup for its own Enter binding, so this must happen before the
            // popup is shown.
            typeField.setBalloon(myPopup);
            // Tying the popup to the project disposable ensures it is disposed along with the
            // project if it is still open.
            Disposer.register(ParentDisposable.getInstance(project), myPopup);
            myPopup.showCenteredInCurrentWindow(project);
        }

        /**
         * Returns false when getAttributeInfo yields null, which keeps the popup open. Otherwise
         * it runs the generation handler inside a write-intent read action, inserting at the
         * caret, and returns true whatever the handler then does.
         */
        private boolean processCallBack(TypeField typeField, Project project, Editor editor, PsiClass aClass) {
            NewAttributeInfo attributeInfo = typeField.getAttributeInfo();
            if (attributeInfo == null) {
                return false;
            }
            WriteIntentReadAction.run((Runnable) () -> GenerateEntityAttributeHandler.invoke(project, editor, aClass, attributeInfo.attributeType, attributeInfo.datatype, EntityAttributeEditDialog.InsertPosition.Caret, ModalityState.nonModal()));
            return true;
        }

        /**
         * Marks every declaration visible, so resolving and completing inside the type fragment
         * are not limited by access modifiers relative to the entity context.
         */
        private static class TypeVisibilityChecker implements JavaCodeFragment.VisibilityChecker {
            @Override
            public Visibility isDeclarationVisible(PsiElement declaration, PsiElement place) {
                return Visibility.VISIBLE;
            }
        }
    }

    /**
     * Panel with the kind radio buttons on top and a Java type editor in the centre. It holds the
     * document and code fragment pair that getType reads back.
     */
    private static class TypeField extends BorderLayoutPanel {
        private final Project project;
        private final JBRadioButton persistButton = new JBRadioButton(EntityResourceBundle.message("attr.persist"), true);
        private final JBRadioButton transientButton = new JBRadioButton(EntityResourceBundle.message("attr.transient"));
        private final JBRadioButton idButton = new JBRadioButton(EntityResourceBundle.message("attr.id"));
        private final JBRadioButton elementCollectionButton = new JBRadioButton(EntityResourceBundle.message("att.element.collection"));

        private final EditorTextField myEditorTextField;
        private Document document;
        private PsiTypeCodeFragment typeCodeFragment;

        private JBPopup balloon;

        public TypeField(Document document, PsiTypeCodeFragment typeCodeFragment) {
            // The group keeps one kind selected at a time. Its insertion order (persist,
            // transient, id, element collection) is the order that scrollBy cycles through.
            ButtonGroup group = new ButtonGroup();
            group.add(persistButton);
            group.add(transientButton);
            group.add(idButton);
            group.add(elementCollectionButton);
            HorizontalBox radioButtonBox = new HorizontalBox();
            radioButtonBox.add(persistButton);
            radioButtonBox.add(Box.createRigidArea(new JBDimension(8, 0)));
            radioButtonBox.add(transientButton);
            radioButtonBox.add(Box.createRigidArea(new JBDimension(8, 0)));
            radioButtonBox.add(idButton);
            radioButtonBox.add(Box.createRigidArea(new JBDimension(8, 0)));
            radioButtonBox.add(elementCollectionButton);
            addToTop(radioButtonBox);

            // The editor edits the fragment's own document, so the text typed here is exactly what
            // typeCodeFragment parses.
            myEditorTextField = new EditorTextField(document, typeCodeFragment.getProject(), JavaFileType.INSTANCE);
            addToCenter(myEditorTextField);

            registerLeftRightHint(group, myEditorTextField);

            this.document = document;
            this.project = typeCodeFragment.getProject();
            this.typeCodeFragment = typeCodeFragment;
        }

        // Tab / Shift+Tab in the editor field cycle through the attribute kind radio buttons
        private void registerLeftRightHint(ButtonGroup group, EditorTextField myEditorTextField) {
            DumbAwareAction action = DumbAwareAction.create(actionEvent -> {
                if (actionEvent.getInputEvent() instanceof KeyEvent) {
                    int code = ((KeyEvent) actionEvent.getInputEvent()).getKeyCode();
                    int modifiers = actionEvent.getInputEvent().getModifiers();
                    scrollBy(group, code, modifiers);
                }
            });
            action.registerCustomShortcutSet(new CustomShortcutSet(
                    new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), null),
                    new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), null)
            ), myEditorTextField);
        }

        /**
         * Moves the selection one step through the group, forward on Tab and backward on
         * Shift+Tab, wrapping at both ends. For example, id at index 2 with Tab goes to 3, Tab
         * again goes to 0, and Shift+Tab from 0 goes to 3. The bounds 0 and 3 match the four
         * buttons in the group.
         */
        private void scrollBy(ButtonGroup group, int code, int modifiers) {
            List<AbstractButton> buttons = Collections.list(group.getElements());
            for (int i = 0; i < buttons.size(); i++) {
                AbstractButton abstractButton = buttons.get(i);
                if (!abstractButton.isSelected()) {
                    continue;
                }
                int newIdx;
                if (code == KeyEvent.VK_TAB && modifiers == 0) {
                    newIdx = i >= 3 ? 0 : i + 1;
                } else if (code == KeyEvent.VK_TAB) {
                    newIdx = i <= 0 ? 3 : i - 1;
                } else {
                    return;
                }
                buttons.get(newIdx).setSelected(true);
                // Stopping here prevents the loop from meeting the newly selected later button and
                // advancing again.
                break;
            }
        }

        /**
         * Uses the first field, or the class itself when it has no fields, as the resolve context.
         * This way the typed names resolve against the entity's imports and scope. The fragment
         * starts empty and also accepts void.
         */
        public static TypeField create(@NotNull PsiClass entityClass) {
            Project project = entityClass.getProject();
            PsiElement context = entityClass.getFields().length == 0
                    ? entityClass
                    : entityClass.getFields()[0];
            PsiTypeCodeFragment typeCodeFragment = JavaCodeFragmentFactory.getInstance(project)
                    .createTypeCodeFragment("", context, true, JavaCodeFragmentFactory.ALLOW_VOID);
            typeCodeFragment.setVisibilityChecker(new MyCodeInsightActionHandler.TypeVisibilityChecker());
            final Document document = PsiDocumentManager.getInstance(project).getDocument(typeCodeFragment);
            TypeField typeField = new TypeField(document, typeCodeFragment);
            // Enter anywhere inside the panel cancels the popup, which relies on setBalloon having
            // been called first.
            typeField.registerKeyboardAction(e -> typeField.getBalloon().cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            return typeField;
        }

        @Nullable
        public PsiType getType() {
            // Commits the document so the fragment reflects the typed text, then parses it. Empty
            // or malformed text and non-type input are logged at debug level and give null.
            return WriteCommandAction.runWriteCommandAction(project, (Computable<PsiType>) () -> {
                PsiDocumentManager.getInstance(project).commitDocument(document);
                try {
                    return typeCodeFragment.getType();
                } catch (PsiTypeCodeFragment.TypeSyntaxException | PsiTypeCodeFragment.NoTypeException e) {
                    Logger.getInstance(JpaAttributeFormFieldFactory.class).debug(e);
                    return null;
                }
            });
        }

        public void setBalloon(JBPopup balloon) {
            this.balloon = balloon;
        }

        public JBPopup getBalloon() {
            return balloon;
        }

        @Nullable
        public NewAttributeInfo getAttributeInfo() {
            PsiType type = getType();
            if (type == null) {
                return null;
            }

            // The element-collection kind shows a warning and returns null, so the popup stays
            // open.
            if (elementCollectionButton.isSelected()) {
                HNotificationManager.getInstance(project).showNotification("Not Implemented!", NotificationType.WARNING);
                return null;
            }
            // Resolving classes needs read access. With persist selected, an enum becomes ENUM, an
            // embeddable becomes EMBEDDED, an entity becomes ASSOCIATION_TYPE, and any other class
            // type or a primitive such as int stays STANDARD_BASIC with a basic datatype.
            return ReadAction.compute(() -> {
                NewAttributeInfo info = new NewAttributeInfo();
                if (persistButton.isSelected()) {
                    info.attributeType = GenerateEntityAttributeHandler.NewAttributeType.STANDARD_BASIC;
                    if (type instanceof PsiClassType) {
                        PsiClass resolvedClass = ((PsiClassType) type).resolve();
                        // A class name that cannot be resolved produces no attribute info, so
                        // nothing is generated.
                        if (resolvedClass == null) {
                            return null;
                        }
                        if (resolvedClass.isEnum()) {
                            info.datatype = SimpleEnumPsiType.getInstance(resolvedClass);
                            info.attributeType = GenerateEntityAttributeHandler.NewAttributeType.ENUM;
                        } else if (EntityUtil.isEmbeddable(resolvedClass)) {
                            info.datatype = EntityPsi.getInstance(resolvedClass);
                            info.attributeType = GenerateEntityAttributeHandler.NewAttributeType.EMBEDDED;
                        } else if (EntityUtil.isEntity(resolvedClass)) {
                            info.datatype = EntityPsi.getInstance(resolvedClass);
                            info.attributeType = GenerateEntityAttributeHandler.NewAttributeType.ASSOCIATION_TYPE;
                        } else {
                            info.datatype = Datatypes.BasicDatatype.getInstanceWrapIfNull(type);
                        }
                    } else {
                        info.datatype = Datatypes.BasicDatatype.getInstanceWrapIfNull(type);
                    }
                } else if (transientButton.isSelected()) {
                    // Transient attributes skip resolution and take any type as a basic datatype.
                    info.attributeType = GenerateEntityAttributeHandler.NewAttributeType.TRANSIENT;
                    info.datatype = Datatypes.BasicDatatype.getInstanceWrapIfNull(type);
                } else if (idButton.isSelected()) {
                    // For id, an embeddable class becomes EMBEDDED_ID. Any other type stays a
                    // plain ID with a basic datatype.
                    info.attributeType = GenerateEntityAttributeHandler.NewAttributeType.ID;
                    if (type instanceof PsiClassType) {
                        PsiClass resolvedClass = ((PsiClassType) type).resolve();
                        if (resolvedClass == null) {
                            return null;
                        }
                        if (EntityUtil.isEmbeddable(resolvedClass)) {
                            info.datatype = EntityPsi.getInstance(resolvedClass);
                            info.attributeType = GenerateEntityAttributeHandler.NewAttributeType.EMBEDDED_ID;
                        } else {
                            info.datatype = Datatypes.BasicDatatype.getInstanceWrapIfNull(type);
                        }
                    } else {
                        info.datatype = Datatypes.BasicDatatype.getInstanceWrapIfNull(type);
                    }
                }
                return info;
            });

        }

    }

    /**
     * Carries the kind and datatype from getAttributeInfo to processCallBack. The private fields
     * are reachable because both classes are nested in the same outer class.
     */
    public static class NewAttributeInfo {
        private Datatype datatype;
        private GenerateEntityAttributeHandler.NewAttributeType attributeType;
    }
}
