/*
 * Builds the rows of a CRUD admin form with the IntelliJ Kotlin UI DSL, binding each combo box,
 * checkbox and text field to an observable property of a shared BaseCrudViewModel. Enablement and
 * visibility follow that model live: the DTO box waits for a repository, pagination choices wait
 * for a selected filter, and rows using disableRowOnLongLoading go inert while isLongLoading is
 * true. Panel extensions are called inside a panel builder, Row extensions inside a row.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampsbb.delegate.crud.PaginationType
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle.message
import com.telsaria.ampsbb.frontend.adminui.controller.operation.BaseCrudViewModel
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.endpointUrlField
import com.telsaria.ampsbb.util.bindText
import com.intellij.openapi.observable.util.and
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.notEqualsTo
import com.intellij.openapi.observable.util.transform
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import javax.swing.JComponent

fun Panel.repositoryComboBox(viewModel: BaseCrudViewModel) {
    row(EntityResourceBundle.title("repository")) {
        cell(RepoComboBox(viewModel))
            .bindItem(viewModel.selectedRepository)
            .smiling()
            .focused()
            .validationOnApply { comboBox ->
                if (comboBox.item == null) {
                    // Returning null marks the box valid; this error blocks apply until a
                    // repository is picked.
                    error(message("repository.required"))
                } else null
            }
    }
}

fun Panel.dtoComboBox(viewModel: BaseCrudViewModel) {
    row(EntityResourceBundle.title("dto.class")) {
        // Stays disabled while selectedRepository is null, so a DTO is only chosen against an
        // existing repository.
        cell(DtoComboBox(viewModel))
            .bindItem(viewModel.selectedDto)
            .enabledIf(viewModel.selectedRepository.notEqualsTo(null))
            .smiling()
            .comment(message("entity.or.dto"))
        disableRowOnLongLoading(viewModel)
    }
}

fun Panel.requestAndBasePathComments() {
    // The empty label keeps both comments in the field columns, under the base path and resource
    // path fields rather than under the labels.
    row("") {
        comment(message("base.path")).smiling().resizableColumn().gap(RightGap.SMALL).customize(UnscaledGaps(right = 0, bottom = 0))
        // The left gap is twice a default JBTextField's horizontal margin, read from a throwaway
        // instance so it follows the current look and feel.
        comment(message("resource.path")).smiling().resizableColumn().customize(UnscaledGaps(0, JBTextField().margin.run { left + right } * 2, 0, 0))
    }
}

fun Panel.proxyServiceComboBox(viewModel: BaseCrudViewModel) {
    row(SpringBundle.title("proxy.service")) {
        cell(ProxyServiceComboBox(viewModel))
            .bindItem(viewModel.selectedProxyServiceClass)
            .smiling()
        disableRowOnLongLoading(viewModel)
    }
}

fun Panel.listFilterComboBox(viewModel: BaseCrudViewModel) {
    // The whole row, including the combo box, is enabled only while isFilterAvailable is true.
    row(SpringFrontendMessageBundle.title("list.filter")) {
        cell(FilterComboBox(viewModel))
            .bindItem(viewModel.selectedFilter)
            .smiling()
        disableRowOnLongLoading(viewModel)
    }.enabledIf(viewModel.isFilterAvailable)

    row("") {
        text(
            "<icon src='AllIcons.General.Information'>&nbsp;${message("jpa.specification.executor.will.be.added")}",
            55
        ) //55 is max count of chars per row
            .smiling()
        // A null repository maps to false, so the hint can show with no repository once a filter
        // is picked.
        val isNotJpaSpecification =
            viewModel.selectedRepository.transform { it?.isJpaSpecificationExecutor ?: false }.not()
        visibleIf(isNotJpaSpecification.and(isFilterSelected(viewModel)))
    }
}

fun Panel.paginationCheckBox(viewModel: BaseCrudViewModel) {
    row {
        checkBox(message("pagination")).bindSelected(viewModel.isPagination)
    }

    buttonsGroup {
        indent {
            row {
                // One radio button per PaginationType entry; the group's bind at the end also ties
                // the selection to paginationType, and onChanged writes it immediately. The
                // buttons are usable only when pagination is checked and a filter other than none
                // is selected.
                PaginationType.entries.forEach {
                    radioButton(it.title, it)
                        .onChanged { _ -> viewModel.paginationType = it }
                        .enabledIf(viewModel.isPagination.and(isFilterSelected(viewModel)))
                        .visibleIf(viewModel.isPaginationTypeAvailable)
                }
                cell(ContextHelpLabel.create(message("pagination.type.help.message")))
                    .visibleIf(viewModel.isPaginationTypeAvailable)
            }
        }
    }.bind(viewModel::paginationType)
}

/**
 * True whenever the selected filter is not the none option.
 */
private fun isFilterSelected(viewModel: BaseCrudViewModel) =
    viewModel.selectedFilter.transform { it.isNone() }.not()

fun Row.controllerBasePathTextField(viewModel: BaseCrudViewModel) = endpointUrlField(viewModel.project)
    .smiling()
    .bindText(viewModel.controllerBasePath)
    .resizableColumn()
    .gap(RightGap.SMALL)

/**
 * Stretches the cell across its column so fields line up.
 */
fun <T : JComponent> Cell<T>.smiling(): Cell<T> {
    return this.align(AlignX.FILL)
}

fun <T : JComponent> Cell<T>.disabled(): Cell<T> {
    return this.enabled(false)
}

/**
 * The spinner shows only while the model reports a long load.
 */
fun Row.loadingIcon(viewModel: BaseCrudViewModel) = icon(AnimatedIcon.Default.INSTANCE).visibleIf(viewModel.isLongLoading)

/**
 * Applies to the whole row, so cells added earlier in it are disabled too.
 */
fun Row.disableRowOnLongLoading(viewModel: BaseCrudViewModel) = enabledIf(viewModel.isLongLoading.not())
