/*
 * Declares the language service that writes entity model data into IntelliJ PSI; callers get the
 * implementation for a given element through getInstance. Most write operations are abstract,
 * while the default methods carry shared logic. Attribute additions pass through the project's
 * AppendAttributeInterceptor and then reach the abstract doAddAttribute or doAddAttributes. Entity
 * listeners are edited on the EntityListeners annotation through an AnnotationAppender.
 * Commented-out attribute placeholders are both recognised and generated from resource-bundle
 * messages, and optional Javadoc is added when the project's comment-saving strategy asks for it.
 */
package com.telsaria.ampjpb.backend.ed;

import com.telsaria.ampintellij.multilanguage.HLanguageService;
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation;
import com.telsaria.ampjpb.config.JpaPluginProjectConfig;
import com.telsaria.ampjpb.config.ProjectState;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.SequenceGenerator;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.reference.TemplateHelper;
import com.telsaria.ampjpb.ui.toolwindow.inspector.ToolWindowModelUpdater;
import com.telsaria.ampjpb.util.PsiUtilsKt;
import com.telsaria.ampjpb.util.StudioAnnotationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Responds to write entity data into PSI
 */
public interface EntityWriter extends HLanguageService {

    /**
     * Public group identifiers for write actions from the indexes editor and the properties
     * editor; nothing in this interface reads them.
     */
    String IDX_EDITOR_WRITE_ACTION_GROUP_ID = "Studio entity indexes editor's write action";
    String PROPS_EDITOR_WRITE_ACTION_GROUP_ID = "Studio entity properties editor's write action";

    /**
     * Captures the column name in a generated comment such as create field to map the 'col'
     * column. Both quote styles are accepted.
     */
    Pattern COMMENT_ATTR_PATTERN = Pattern.compile("create field to map the\\s['\"](\\w+?)['\"]\\scolumn");

    /**
     * calculateCommentText compares against this constant by reference, so only this exact
     * instance marks an attribute whose Java type could not be defined.
     */
    Datatypes.BasicDatatype OBJECT_BASIC_TYPE = Datatypes.BasicDatatype.createUnsafe("java.lang.Object");

    String DB_VIEW_COMMENT = "Mapping for DB view";

    /**
     * Resolves the implementation that matches the language of the given element through
     * LanguageServiceManager, so each language can supply its own writer.
     */
    static EntityWriter getInstance(PsiElement psiElement) {
        return LanguageServiceManager.getService(psiElement, EntityWriter.class);
    }

    /**
     * Convenience overload that always passes true for shouldRollback.
     */
    default void commitEntityToPsi(Entity entity, PsiClass entityClass) {
        commitEntityToPsi(entity, entityClass, true);
    }

    void commitEntityToPsi(Entity entity, PsiClass entityClass, boolean shouldRollback);

    void commitEntityToPsiWithoutAttribute(@NotNull Entity entity, @NotNull PsiClass entityClass);

    void addSerialVersionUID(PsiClass aClass);

    void addSerializableParentIfNeeded(@NotNull PsiClass aClass);

    List<String> getValidationAnnotationsText(Entity entity, EntityAttribute entityAttribute);

    void addNewLinesIfNeed(@NotNull PsiField field);

    void commitAttributeToPsi(@NotNull EntityPsi entityPsi, @NotNull EntityAttribute attribute, @NotNull PsiMember member);

    void commitAttributeToPsi(@NotNull EntityPsi entityPsi, @NotNull EntityAttribute attribute, @NotNull PsiMember member, boolean checkForCommented);

    @Nullable
    PsiElement doAddAttribute(Entity entity, PsiClass entityClass, EntityAttribute attribute, int caret);

    void doAddAttributes(@NotNull Entity entity, @NotNull PsiClass entityClass, List<EntityAttribute> attributes);

    void setAnnotationValue(@NotNull PsiAnnotation annotation, @NotNull String key, @Nullable String value, boolean addQuotes);

    /**
     * Finds the EntityListeners annotation or creates it, then adds the listener as a class
     * expression to its value parameter. It does nothing if the annotation cannot be obtained or
     * no AnnotationAppender exists for the class.
     */
    default void addEntityListener(@NotNull PsiClass entityClass, @NotNull String classFqn) {
        PsiAnnotation annotation = PsiUtilsKt.findOrCreateJpbAnnotation(entityClass, JpaEntityAnnotation.EntityListeners);
        if (annotation == null) {
            return;
        }
        AnnotationAppender annotationAppender = AnnotationAppender.Companion.getInstance(entityClass);
        if (annotationAppender != null) {
            annotationAppender.addClassExpressionAnnotationParameter(annotation, "value", classFqn);
        }
    }

    /**
     * A null listener returns at once, before the inspector update is scheduled. For a non-null
     * listener the update is scheduled even when the class has no EntityListeners annotation and
     * nothing was removed.
     */
    default void removeEntityListener(@NotNull PsiClass entityClass, PsiClass listenerClass) {
        if (listenerClass == null) {
            return;
        }
        Project project = entityClass.getProject();
        // Only looks the annotation up, unlike addEntityListener, so removal never creates an
        // empty annotation.
        PsiAnnotation annotation = StudioAnnotationUtil.findJpbAnnotation(entityClass, JpaEntityAnnotation.EntityListeners);
        if (annotation != null) {
            AnnotationAppender annotationAppender = AnnotationAppender.Companion.getInstance(entityClass);
            if (annotationAppender != null) {
                annotationAppender.removeAnnotationParameterValue(annotation, listenerClass);
            }
        }
        ToolWindowModelUpdater.getInstance(project).scheduleInspectorUpdate();
    }

    /**
     * The interceptor always runs before the attribute is written.
     */
    default PsiElement addAttribute(Entity entity, PsiClass entityClass, EntityAttribute attribute, int caret) {
        // The interceptor is project-wide, and beforeAppend gets the same caret that is then
        // passed to doAddAttribute.
        AppendAttributeInterceptor appendAttributeInterceptor = AppendAttributeInterceptor.Companion.getInstance(entityClass.getProject());
        appendAttributeInterceptor.beforeAppend(entity, entityClass, attribute, caret);
        return doAddAttribute(entity, entityClass, attribute, caret);
    }

    /**
     * The threshold counts existing fields plus new attributes. For example, 45 fields plus 6 new
     * attributes gives 51, which is over 50, so all six go in one doAddAttributes call after every
     * interceptor has run. With 40 plus 6 they are added one by one at caret -1.
     */
    default void addAttributes(Entity entity, PsiClass entityClass, List<EntityAttribute> attributes) {
        AppendAttributeInterceptor appendAttributeInterceptor = AppendAttributeInterceptor.Companion.getInstance(entityClass.getProject());

        // large classes get all attributes inserted in one bulk call instead of one by one
        boolean isNeedToBulkInsert = entityClass.getFields().length + attributes.size() > 50;
        // Interceptors run in list order in both modes; in bulk mode no attribute is written until
        // the loop ends.
        for (EntityAttribute attribute : attributes) {
            appendAttributeInterceptor.beforeAppend(entity, entityClass, attribute, -1);
            if (!isNeedToBulkInsert) {
                doAddAttribute(entity, entityClass, attribute, -1);
            }
        }
        if (isNeedToBulkInsert) {
            doAddAttributes(entity, entityClass, attributes);
        }
    }

    void pullUpExtendsList(PsiClass childClass, PsiClass parentClass, PsiDirectory targetDirectory);

    void openEntityClass(PsiClass entityClass);

    void setAttributeLength(@NotNull PsiMember attrMember, @Nullable String length);

    void setTableName(EntityPsi refreshedEntityPsi, String tableName);

    void setEntityName(EntityPsi refreshedEntityPsi, String entityName);

    void updateSequenceGeneratorAnnotation(SequenceGenerator sequenceGenerator, PsiClass entityClass, com.intellij.openapi.module.Module module);

    boolean isCommentedAttr(@NotNull PsiClass clazz, @NotNull EntityAttributeModel attribute);

    /**
     * Three checks must all pass: the text contains the reverse-engineering to-do marker, the
     * column pattern matches, and the captured column equals the attribute's column. For example,
     * marker text plus "create field to map the 'order_id' column" yields order_id, which
     * DbIdentifierHelper then compares with attribute.getColumn(). commentText must be non-null,
     * or contains throws.
     */
    default boolean isCommentedAttr(String commentText, @NotNull EntityAttributeModel attribute) {
        if (!commentText.contains(EntityResourceBundle.message("start.text.todo.reverse.engineering"))) {
            return false;
        }

        Matcher matcher = COMMENT_ATTR_PATTERN.matcher(commentText);
        // find takes only the first match, so text naming several columns is judged by the first
        // one.
        if (!matcher.find()) {
            return false;
        }
        String columnName = matcher.group(1);
        return DbIdentifierHelper.compareIdentifier(columnName, attribute.getColumn());
    }

    /**
     * Builds a block comment that wraps the field source, each line indented by four spaces: the
     * attribute.comment.text message opens it and names the column, a closing comment marker ends
     * it. A null column is printed as "null".
     */
    default String calculateCommentText(EntityAttribute attribute, String fieldSource) {
        String commentText = EntityResourceBundle.message("attribute.comment.text",
                attribute.getColumn() != null ? attribute.getColumn() : "null");

        String columnDefinition = attribute.getColumnDefinition();
        // The extra hint about defining the Java type is added only when a column definition
        // exists and the type is the OBJECT_BASIC_TYPE instance.
        if (StringUtil.isNotEmpty(columnDefinition) && attribute.getType() == OBJECT_BASIC_TYPE) {
            commentText += EntityResourceBundle.message("defined.target.java.type") + " | ";
        }

        // Both options always end the header line, separated by " | ", before the field source
        // begins on the next line.
        commentText += EntityResourceBundle.message("uncomment.as.is") + " | "
                + EntityResourceBundle.message("remove.column.mapping") + "\n";

        // Indents each source line and joins the lines with newlines. For example,
        // "@Column\nprivate Long id;" becomes "    @Column\n    private Long id;".
        commentText += "    " + StreamEx.of(StringUtil.splitByLines(fieldSource)).joining("\n    ");
        commentText += "\n*/";
        return commentText;
    }

    default void addCommentJavaDoc(PsiElement entityPsi, String text) {
        // Does nothing unless the text is non-null and the project's comment strategy is JAVA_DOC.
        if (text != null && JpaPluginProjectConfig.getInstance(entityPsi.getProject()).getState().commentSavingStrategy == ProjectState.CommentSavingStrategy.JAVA_DOC) {
            String finalizedText = "/**\n * " + text + "\n */";
            TemplateHelper templateHelper = TemplateHelper.Companion.getInstance(entityPsi);
            templateHelper.addCommentToTop(entityPsi, finalizedText, "");
        }
    }
}
