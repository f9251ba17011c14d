/*
 * Recognizes and builds Kubernetes ExternalSecret manifests that copy a certificate's chain and
 * private key into a TLS secret. The matches check claims existing manifests whose data entries
 * point at a cm_certificate key, and the two factory overrides create the view model and its form.
 * The form binds name, namespace, certificate and secret store to the view model's graph
 * properties. createResource later reads those properties to emit the manifest, first adding a
 * validation data source when the certificate is a managed resource.
 */
package com.telsaria.ampintellij.yc.terraform.security.eso

import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesCRDConfigurableViewModelBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.crd.CRDTerraformResource
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findByResourceType
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import com.telsaria.ampintellij.terraform.model.hcl.TFHclObject
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.model.hcl.get
import com.telsaria.ampintellij.terraform.model.hcl.getArray
import com.telsaria.ampintellij.terraform.model.hcl.getObject
import com.telsaria.ampintellij.terraform.model.hcl.getString
import com.telsaria.ampintellij.terraform.model.hcl.getStringAttribute
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.text.SemVer

class YCCertExternalSecret : CRDTerraformResource {
    override fun matches(manifest: TFObjectBody): Boolean {
        // True only when kind is ExternalSecret and at least one object item in spec.data has a
        // remoteRef.key whose text contains "_cm_certificate."; non-object items are skipped, and
        // any missing level gives null, which the final == true turns into false.
        return manifest.getString("kind") == "ExternalSecret"
                && manifest.getObject("spec")?.getArray("data")
            ?.items?.filterIsInstance<TFHclObject>()?.any {
            it.getObject("remoteRef")?.get("key")
                ?.asText()?.contains("_cm_certificate.") == true
        } == true
    }

    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel = ConfigurableViewModel(tfConfiguration, fileName, settings)


    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): Configurable? = (vm as? ConfigurableViewModel)?.let {
        Configurable(project, it)
    }


    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings,
    ) : TFKubernetesCRDConfigurableViewModelBase(tfConfiguration, fileName, "cert", settings) {
        /**
         * Defaults to "cert"; the raw value becomes metadata.name and target.name, while only the
         * Terraform resource name uses a lowercased copy.
         */
        val nameProp = graph.property("cert")

        val namespaceProp = graph.property<TerraformReference?>(null)

        val secretStoreProp = graph.property<TerraformReference?>(null)

        /**
         * Stays null until a certificate is picked, and createResource gives up while it is null.
         */
        val certProp = graph.property<TerraformReference?>(null)

        override fun createResource(): TFResource? {
            val namespace = (namespaceProp.get() as? TerraformResourceReference)?.resourceModel?.name
            // Example: name "Cert" with namespace resource "prod" gives
            // "cert_prod_external_secret"; "db-secret" gives "db-secret" with no suffix. The
            // "secret" test is case-sensitive on the unlowered name, so "MySecret" still gets the
            // suffix, and a namespace that is not a resource reference adds no part.
            val name = listOfNotNull(
                nameProp.get().lowercase(),
                namespace, "external_secret".takeIf { !nameProp.get().contains("secret") }
            ).joinToString("_")

            // Every external-secrets-helm resource is found; only the first one's version picks
            // the API, but all of them are passed to the manifest below.
            val esoChart =
                tfConfiguration.findByResourceType("external-secrets-helm")
            // Charts older than 0.16.2 use the v1beta1 API version
            val esoVersion = SemVer.parseFromText(
                esoChart.firstOrNull()?.block?.getStringAttribute("version")
            )?.let {
                // Example: "0.16.1" gives v1beta1 and "0.16.2" gives v1; a missing chart, version
                // or unparsable text falls back to v1.
                if (it.isGreaterOrEqualThan(0, 16, 2)) "v1" else "v1beta1"
            } ?: "v1"

            // A certificate chosen through anything but a resource reference also stops creation
            // here.
            val certRef = (certProp.get() as? TerraformResourceReference)?.resourceModel ?: return null

            // A managed certificate is referenced through a data source that waits for its validation
            var cert = certRef
            if (!certRef.isData) {
                // For a resource named "web" this adds data source "web_validated" whose
                // certificate_id is the resource's id; both remoteRef keys then read the data
                // source's id instead. A certificate that is already a data source is used
                // directly.
                cert = addDataSource("yandex", "cm_certificate", certRef.name + "_validated") {
                    "certificate_id".toExpr(certRef.getFieldRef("id"))
                    "wait_validation".to(true)
                }
            }

            // The second argument holds one identifier per chart resource found above, built from
            // each resource's ref.
            return addKubernetesManifest(
                name, esoChart.map { it.ref }.map { TFHclIdentifier.of(it) }
            ) {
                "apiVersion".to("external-secrets.io/${esoVersion}")
                "kind".to("ExternalSecret")
                "metadata".to(tfObject {
                    "name".to(nameProp.get())
                    "namespace".toExpr(namespaceProp.get()?.identifier)
                })
                "spec".to(tfObject {
                    "refreshInterval".to("1h")
                    "secretStoreRef".to(tfObject {
                        // Null when no secret store or a non-resource reference is selected, so
                        // both field refs handed to toExpr are null too.
                        val secretStore =
                            (secretStoreProp.get() as? TerraformResourceReference)?.resourceModel
                        "name".toExpr(secretStore?.getManifestFieldRef("metadata.name"))
                        "kind".toExpr(secretStore?.getManifestFieldRef("kind"))
                    })
                    "target".to(tfObject {
                        "name".to(nameProp.get())
                        "template".to(tfObject {
                            "type".to("kubernetes.io/tls")
                        })
                    })
                    "data".to(listOf(
                            tfObject {
                                "secretKey".to("tls.crt")
                                "remoteRef".to(tfObject {
                                    "key".toExpr(cert.getFieldRef("id"))
                                    "property".to("chain")
                                })
                            },
                            tfObject {
                                "secretKey".to("tls.key")
                                "remoteRef".to(tfObject {
                                    "key".toExpr(cert.getFieldRef("id"))
                                    "property".to("privateKey")
                                })
                            }
                        )
                    )
                })
            }
        }
    }

    class Configurable(project: Project, viewModel: ConfigurableViewModel) :
        TFKubernetesConfigurableBase<ConfigurableViewModel>(project, viewModel) {
        /**
         * The providers row comes before the file-name row in the header.
         */
        override fun configureHeaderPanel(panel: Panel) {
            panel.providersRow()
            tfFileNameRow(panel)
        }

        override fun configurePanel(): Panel.() -> Unit = {
            row("Name:") {
                // Edits write straight into nameProp, which createResource reads when building
                // names.
                textField()
                    .bindText(viewModel.nameProp)
                    .align(AlignX.FILL)
            }
            row("Namespace:") {
                // Choices are string variables plus Kubernetes namespace resources, the latter
                // referenced through .metadata[0].name.
                tfResourceComboBox(project, viewModel)
                    .addVariables("string") {
                        "namespace"
                    }
                    .addResourceType(
                        "kubernetes",
                        "namespace",
                        ".metadata[0].name"
                    )
                    .bindItem(viewModel.namespaceProp)
                    .align(AlignX.FILL)
            }
            row("Certificate:") {
                // Only Yandex cm_certificate resources are offered, referenced by .id; whether the
                // pick is a resource or a data source decides if createResource adds the
                // validation data source.
                tfResourceComboBox(project, viewModel)
                    .addResourceType(
                        "yandex",
                        "cm_certificate",
                        ".id"
                    )
                    .bindItem(viewModel.certProp)
                    .align(AlignX.FILL)
            }
            row("Secret Store:") {
                // Offers yandex-cert-manager-secret-store resources by .id; createResource reads
                // the selection's metadata.name and kind.
                tfResourceComboBox(project, viewModel)
                    .addResourceType(
                        "yandex-cert-manager-secret-store",
                        ".id"
                    )
                    .bindItem(viewModel.secretStoreProp, true)
                    .align(AlignX.FILL)
            }
        }
    }
}
