/*
 * Fixed set of categories used to classify resources, each carrying a localized display name.
 */
package com.telsaria.ampintellij.terraform.resources

import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle

enum class TerraformResourceCategory(
    val displayName: String
) {

    /**
     * Each message is resolved once, when the enum class initialises, so a display name keeps the
     * locale active at that moment.
     */
    COMPUTE(AmplicodeTerraformBundle.message("terraform.resource.category.compute")),
    KUBERNETES(AmplicodeTerraformBundle.message("terraform.resource.category.kube")),
    DATA(AmplicodeTerraformBundle.message("terraform.resource.category.data")),
    NETWORK(AmplicodeTerraformBundle.message("terraform.resource.category.network")),
    IAM(AmplicodeTerraformBundle.message("terraform.resource.category.iam")),
    SECURITY(AmplicodeTerraformBundle.message("terraform.resource.category.security")),
    OTHER(AmplicodeTerraformBundle.message("terraform.resource.category.other")),

}
