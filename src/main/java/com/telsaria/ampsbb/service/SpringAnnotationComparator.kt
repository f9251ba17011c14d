/*
 * Ranks Lombok and Spring annotations by one fixed list so code can find where a new annotation
 * belongs among those already present. It is a project-level service reached through getInstance.
 * getAnchorAnnotationFqn returns the nearest annotation that is already present and ranked before
 * the target. isContainAnnotation reports whether a name is ranked at all.
 */
package com.telsaria.ampsbb.service

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
internal class SpringAnnotationComparator {

    /**
     * List position is the ranking, so reordering entries changes every anchor result. Lookups use
     * exact equality on fully qualified names, so short or imported-only names never match.
     */
    private val componentAnnotations = listOf(
        "lombok.Data",
        "lombok.Builder",
        "lombok.experimental.SuperBuilder",
        "lombok.AllArgsConstructor",
        "lombok.NoArgsConstructor",
        "lombok.Getter",
        "lombok.Setter",
        "lombok.RequiredArgsConstructor",
        "lombok.ToString",
        "lombok.EqualsAndHashCode",

        "org.springframework.stereotype.Component",

        "org.springframework.context.annotation.Configuration",

        "org.springframework.stereotype.Service",

        "org.springframework.context.annotation.Bean",

        "org.springframework.stereotype.Controller",
        "org.springframework.web.bind.annotation.RestController",

        "org.springframework.web.bind.annotation.RequestMapping",
        "org.springframework.web.bind.annotation.GetMapping",
        "org.springframework.web.bind.annotation.DeleteMapping",
        "org.springframework.web.bind.annotation.PostMapping",
        "org.springframework.web.bind.annotation.PutMapping",
        "org.springframework.web.bind.annotation.PatchMapping",

        "org.springframework.boot.autoconfigure.SpringBootApplication",
        "org.springframework.boot.context.properties.ConfigurationProperties",

        "org.springframework.context.annotation.Import",

        "org.springframework.beans.factory.annotation.Qualifier",
        "org.springframework.context.annotation.Primary",
        "org.springframework.context.annotation.Lazy",
        "org.springframework.context.annotation.Profile",

        "org.springframework.context.annotation.DependsOn",
        "org.springframework.context.annotation.Scope",
        "org.springframework.transaction.annotation.Transactional",
        "org.springframework.security.access.annotation.Secured",

        "org.springframework.data.annotation.Id",
        "org.springframework.data.annotation.Version",
        "org.springframework.data.annotation.CreatedBy",
        "org.springframework.data.annotation.CreatedDate",
        "org.springframework.data.annotation.LastModifiedBy",
        "org.springframework.data.annotation.LastModifiedDate",

        "org.springframework.data.mongodb.core.index.Indexed",
        "org.springframework.data.mongodb.core.index.GeoSpatialIndexed",
        "org.springframework.data.mongodb.core.index.WildcardIndexed",
        "org.springframework.data.mongodb.core.index.TextIndexed",
        "org.springframework.data.mongodb.core.index.HashIndexed",
        "org.springframework.data.mongodb.core.mapping.Document",
        "org.springframework.data.mongodb.core.mapping.Field",
        "org.springframework.data.mongodb.core.mapping.DocumentReference",
        "org.springframework.data.mongodb.core.mapping.DBRef",

        "org.springframework.data.relational.core.mapping.Embedded",
        "org.springframework.data.relational.core.mapping.Embedded.Empty",
        "org.springframework.data.relational.core.mapping.Embedded.Nullable",
        "org.springframework.data.relational.core.mapping.Column",
    )

    fun getAnchorAnnotationFqn(annotation: String, existingAnnotations: List<String>): String? {
        val indexOfTargetAnnotation = componentAnnotations.indexOf(annotation)
        // A result of -1 means the target is unranked, and index 0 (lombok.Data) has nothing
        // before it. Both cases fall through to null.
        if (indexOfTargetAnnotation > 0) {
            val candidateAnnotations = componentAnnotations.subList(0, indexOfTargetAnnotation)
            // Walks backward from the target so the closest earlier entry wins. Example: the
            // target is Service at index 12, and the existing annotations are Data and Component.
            // Component at index 10 is checked before Data at index 0, so Component is returned.
            // Existing names that are not ranked are ignored.
            return candidateAnnotations.reversed().firstOrNull(existingAnnotations::contains)
        }
        return null
    }

    /**
     * A null name returns false instead of being looked up.
     */
    fun isContainAnnotation(annotation: String?): Boolean {
        annotation ?: return false
        return componentAnnotations.contains(annotation)
    }

    companion object {
        fun getInstance(project: Project): SpringAnnotationComparator = project.service()
    }
}
