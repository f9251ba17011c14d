/*
 * Registers the attribute-level annotation handlers a JPA project can use, keyed by annotation
 * descriptor, and offers a lookup for classes that carry a given annotation. initAnnotations fills
 * the inherited attrAnnotations map in steps. A base set is always added. Hibernate 6, Hibernate
 * and Envers handlers are added only when the project check for each one passes. The method then
 * hands off to the superclass. The companion's search first resolves the annotation class by name
 * across all scopes, so a missing annotation class yields null instead of a query.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.backend.ed.annotation.attr.ConvertAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.EnumeratedAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateCommentAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateEnversAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateEnversAuditedAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateEnversNotAuditedAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateFetchAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateJavaTypeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateJdbcTypeCodeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateNationalizedAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateOnDeleteAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateTypeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaColumnAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaJoinColumnAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaJoinTableAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.LobAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.LombokToStringExcludeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.LombokToStringIncludeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.RevisionNumberAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.RevisionTimestampAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.SpringAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.HibernateBatchSizeAnnotation
import com.telsaria.ampjpb.ed.annotation.JpaNumberFormatAnnotation
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.util.Query

/**
 * Class containing useful methods (both static and not) to operate particularly with Jpa annotations
 */
class JpaAnnotationHelper(project: Project) : AnnotationHelper(project) {

    /**
     * Populates attrAnnotations before delegating to super.initAnnotations, so every
     * project-specific entry is already in the map when the superclass step runs.
     */
    override fun initAnnotations() {
        // putAll replaces any entry already stored under the same key. The base set mixes JPA
        // handlers, the Spring NumberFormat handler and the Lombok ToString include/exclude
        // handlers, and only some of them need the project.
        attrAnnotations.putAll(mutableMapOf(
            JpaAttributeAnnotation.Column to JpaColumnAnnotation(project),
            JpaAttributeAnnotation.JoinColumn to JpaJoinColumnAnnotation(project),
            JpaAttributeAnnotation.JoinTable to JpaJoinTableAnnotation(project),
            JpaAttributeAnnotation.Lob to LobAnnotation(),
            SpringAnnotation.NumberFormat to JpaNumberFormatAnnotation(),
            JpaAttributeAnnotation.Enumerated to EnumeratedAnnotation(project),
            JpaAttributeAnnotation.Convert to ConvertAnnotation(project),
            JpaBuddyAttributeAnnotations.LombokToStringExclude to LombokToStringExcludeAnnotation(),
            JpaBuddyAttributeAnnotations.LombokToStringInclude to LombokToStringIncludeAnnotation()
        ))
        // Checked separately from the general Hibernate block below. A project that passes both
        // checks gets both sets of handlers, and since their keys differ, neither block overwrites
        // the other's entries.
        if (HProjectUtils.isHibernate6Project(project)) {
            attrAnnotations[JpaBuddyAttributeAnnotations.HibernateJdbcTypeCode] = HibernateJdbcTypeCodeAnnotation()
            attrAnnotations[JpaBuddyAttributeAnnotations.HibernateJavaType] = HibernateJavaTypeAnnotation(project)
        }
        // General Hibernate handlers, including the Comment descriptor and
        // HibernateAnnotation.BatchSize, which is keyed by a different descriptor type than the
        // rest of this block.
        if (HProjectUtils.isHibernateProject(project)) {
            attrAnnotations[JpaBuddyAttributeAnnotations.HibernateNationalized] = HibernateNationalizedAnnotation()
            attrAnnotations[JpaBuddyAttributeAnnotations.HibernateType] = HibernateTypeAnnotation(project)
            attrAnnotations[JpaBuddyAttributeAnnotations.HibernateFetch] = HibernateFetchAnnotation()
            attrAnnotations[JpaBuddyAttributeAnnotations.HibernateOnDelete] = HibernateOnDeleteAnnotation()
            attrAnnotations[JpaBuddyAttributeAnnotations.Comment] = HibernateCommentAnnotation(project)
            attrAnnotations[HibernateAnnotation.BatchSize] = HibernateBatchSizeAnnotation()
        }
        // Envers auditing and revision handlers are keyed by HibernateEnversAnnotation constants,
        // not by the Audited and NotAudited constants of JpaBuddyAttributeAnnotations.
        if (HProjectUtils.isHibernateEnversProject(project)) {
            attrAnnotations[HibernateEnversAnnotation.Audited] = HibernateEnversAuditedAnnotation()
            attrAnnotations[HibernateEnversAnnotation.NotAudited] = HibernateEnversNotAuditedAnnotation()
            attrAnnotations[HibernateEnversAnnotation.RevisionNumber] = RevisionNumberAnnotation()
            attrAnnotations[HibernateEnversAnnotation.RevisionTimestamp] = RevisionTimestampAnnotation()
        }
        // Runs last so the inherited initialization sees every entry registered above.
        super.initAnnotations()
    }

    companion object {


        /**
         * Finds all classes annotated with the annotationFqn given as input inside the searchScope.
         * @param annotationFqn the fully qualified name of an annotation.
         * @param searchScope the scope to search classes in
         * @param project the project
         * @return query containing the classes matching the input criteria, or null if the annotation class is not found
         */
        fun findAnnotatedClasses(
            annotationFqn: String, searchScope: GlobalSearchScope,
            project: Project
        ): Query<PsiClass>? =
            HProjectUtils.getLibraryClassInAllScope(project, annotationFqn)?.let { annotation ->
                AnnotatedElementsSearch.searchElements(annotation, searchScope, PsiClass::class.java)
            }


    }
}
