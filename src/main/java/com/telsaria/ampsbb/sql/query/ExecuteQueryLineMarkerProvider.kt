/*
 * Puts a run icon in the gutter beside native SQL query annotations on Spring Data repository
 * declarations. The annotation is first checked for its kind and a non-blank query. The icon is
 * then anchored on the token of the annotation's name, and it opens a group of run,
 * explain-analyse and DBeaver actions bound to the annotated element.
 */
package com.telsaria.ampsbb.sql.query

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.withPsi
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.linemarker.ActionsLineMarkerInfo
import com.telsaria.ampjpb.model.dbtype.PostgresType
import com.telsaria.ampjpb.util.getStringAttributeFromUAnnotation
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.query.actions.ExecuteExplainAnalyseAction
import com.telsaria.ampsbb.sql.query.actions.ExecuteQueryAction
import com.telsaria.ampsbb.sql.query.actions.OpenQueryInDBeaverAction
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElementOfType

class ExecuteQueryLineMarkerProvider : LineMarkerProvider {

    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        // Only an annotation that belongs directly to a declaration, such as a repository method,
        // gets a marker.
        val annotation = element.toUElementOfType<UAnnotation>() ?: return null
        if (annotation.uastParent !is UDeclaration) return null
        if (!isValidPlaceForGutter(annotation))
            return null

        val javaPsi = annotation.javaPsi ?: return null
        val nameReferenceElement = javaPsi.nameReferenceElement ?: return null
        // The marker sits on the annotation name's leaf token rather than the whole annotation,
        // since IntelliJ expects line markers to be registered on leaf elements.
        val leaf = nameReferenceElement.referenceNameElement ?: return null

        val actions = buildList<AnAction> {
            add(ExecuteQueryAction())
            // Explain-analyse is offered only when some detected data store has a Postgres type.
            // Otherwise the menu holds just the run and DBeaver actions.
            if (hasPostgresDataStore(element))
                add(ExecuteExplainAnalyseAction())
            add(OpenQueryInDBeaverAction())
        }
        return getActionLineMarkerInfo(leaf, element, actions)
    }

    private fun isValidPlaceForGutter(annotation: UAnnotation): Boolean {
        if (annotation.qualifiedName != "org.springframework.data.jdbc.repository.query.Query") {
            if (annotation.qualifiedName != "org.springframework.data.jpa.repository.Query")
                return false

            val nativeQueryAttribute = annotation.findAttributeValue("nativeQuery")
            if (nativeQueryAttribute?.evaluate() != true)
                return false
        }
        val query = annotation.getStringAttributeFromUAnnotation("value")
        if (query.isNullOrBlank()) return false
        return true
    }

    private fun getActionLineMarkerInfo(leaf: PsiElement, element: PsiElement, actions: List<AnAction>): ActionsLineMarkerInfo {
        val icon = AllIcons.Debugger.ThreadRunning
        return ActionsLineMarkerInfo(
            leaf, icon,
            { SQLBundle.message("gutter.query.runQuery") },
            DefaultActionGroup(actions.withPsi(element)),
        )
    }

    private fun hasPostgresDataStore(element: PsiElement): Boolean {
        // This call blocks until data store detection returns, and it runs each time a marker is
        // built for an accepted annotation.
        return DataSourceLoader.getInstance(element.project)
            .getDetectedDataStoresBlocking()
            .any { it.dbProperties.type is PostgresType }
    }
}
