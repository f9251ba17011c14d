/*
 * Builds Terraform declarations for service accounts through the resource view model: the account,
 * its folder role bindings, authorized keys and static keys. Each authorized key also gets a local
 * holding a jsonencode object of its fields. findOrCreateSaKeyJsonExpr rebuilds that same
 * expression and returns a reference to a matching local when one is found.
 */
package com.telsaria.ampintellij.yc.terraform.utils

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findLocalNameByValue
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFunction
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes

fun TerraformResourceConfigurableViewModel.addServiceAccount(identifier: String, name: String): TFResource =
    addResource(YCTFResourceTypes.SA, identifier) {
        "name".to(name)
    }

fun TerraformResourceConfigurableViewModel.addServiceAccountFolderRoles(sa: TFResource, folderRoles: List<String>): TFResource {
    // Reuse the provider's folder_id, or declare a variable for it and bind it to the provider
    val folderExpr = findProviderProperty("yandex", "folder_id")?.asText()
        ?: addVariable("folder_id", "string")
            .also { addProviderProperty("yandex", "folder_id", tfExpr(it.ref)) }
            .ref

    return addResource("yandex", "resourcemanager_folder_iam_member", sa.name) {
        "for_each".toExpr(
            "toset([${folderRoles.joinToString(", ") { "\"$it\"" }}])"
        )
        "folder_id".toExpr(folderExpr)
        "member".to("serviceAccount:\${${sa.ref}.id}")
        "role".toExpr("each.key")
    }
}

fun TerraformResourceConfigurableViewModel.addServiceAccountKey(
    defaultName: String,
    saRef: TerraformReference,
    algorithm: String = "RSA_2048"
): TFResource {
    // The key takes the referenced resource's name when the reference points to a resource model,
    // and otherwise uses defaultName.
    val name = (saRef as? TerraformResourceReference)?.resourceModel?.name ?: defaultName
    return addServiceAccountKey(name, saRef.identifier, algorithm)
}

fun TerraformResourceConfigurableViewModel.addServiceAccountKey( // todo: use only reference
    defaultName: String,
    saId: String,
    algorithm: String = "RSA_2048"
): TFResource {
    val key = addResource(YCTFResourceTypes.SA_KEY, defaultName) {
        "service_account_id".toExpr(saId)
        "key_algorithm".to(algorithm)
    }
    // A key named sa yields a local named sa_key_json. saId is inserted as an expression, not as
    // quoted text.
    addLocal("${key.name}_key_json", createSaKeyJsonExpr(key, saId))
    return key
}

fun TerraformResourceConfigurableViewModel.addServiceAccountStaticKey(
    defaultName: String,
    saRef: TerraformReference
): TFResource {
    val name = (saRef as? TerraformResourceReference)?.resourceModel?.name ?: defaultName
    return addResource(YCTFResourceTypes.SA_STATIC_KEY, name) { // todo: localized name
        "service_account_id".toExpr(saRef.identifier)
    }
}

/**
 * Every field except service_account_id is an attribute reference on key, taken from getFieldRef.
 */
fun createSaKeyJsonExpr(key: TFResource, saRef: String): TFHclExpression =
    TFHclFunction.of(
        "jsonencode", tfObject {
            "id".toExpr(key.getFieldRef("id"))
            "service_account_id".toExpr(saRef)
            "created_at".toExpr(key.getFieldRef("created_at"))
            "key_algorithm".toExpr(key.getFieldRef("key_algorithm"))
            "public_key".toExpr(key.getFieldRef("public_key"))
            "private_key".toExpr(key.getFieldRef("private_key"))
        }
    )

fun TFConfiguration.findOrCreateSaKeyJsonExpr(saKey: TFResource, saId: String): TFHclExpression {
    val saKeyJsonExpr = createSaKeyJsonExpr(saKey, saId)
    // When no local name is found for this value, the full jsonencode call is returned inline
    // instead.
    return findLocalNameByValue(saKeyJsonExpr)
        ?.let { tfExpr("local.$it") }
        ?: saKeyJsonExpr
}

/**
 * The vararg form lets callers list roles inline and forwards them as a list.
 */
fun TerraformResourceConfigurableViewModel.addServiceAccountFolderRoles(sa: TFResource, vararg folderRoles: String): TFResource =
    addServiceAccountFolderRoles(sa, folderRoles.toList())
