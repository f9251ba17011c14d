/*
 * Mirrors the docker-java push response stream into an IntelliJ progress indicator and turns a
 * failed or empty push into a `DockerClientException`. Each `onNext` records the latest item and
 * stores per-layer progress, from which the overall fraction is recomputed. `throwFirstError`
 * later judges success from the last item alone.
 */
package com.telsaria.ampintellij.docker.registry.push

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.exception.DockerClientException
import com.github.dockerjava.api.model.PushResponseItem
import com.github.dockerjava.api.model.ResponseItem
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.progress.ProgressIndicator

class DockerPushResultCallback(
    private val image: String,
    private val progressIndicator: ProgressIndicator
) : ResultCallback.Adapter<PushResponseItem>() {

    private var myLatestItem: PushResponseItem? = null
    /**
     * Keyed by "id#status", so repeated updates for one layer and phase replace each other instead
     * of adding up.
     */
    private val myProgressDetails: MutableMap<String, ResponseItem.ProgressDetail> = LinkedHashMap()

    override fun onNext(item: PushResponseItem?) {
        // Throws when the user cancels, which stops handling of the stream.
        progressIndicator.checkCanceled()

        // Stored before the null checks so that error items without status or progress still reach
        // `throwFirstError`.
        myLatestItem = item
        val id = item?.id
        val status = item?.status ?: return
        val progress = item.progressDetail ?: return

        myProgressDetails["$id#$status"] = progress

        progressIndicator.text2 = "$id - $status"

        // Sums over all keys, e.g. entries 5/10 and 15/30 give 20/40 = 0.5; the indicator stays
        // indeterminate until some total is positive.
        val currentSum = myProgressDetails.values.mapNotNull { it.current }.sum()
        val totalSum = myProgressDetails.values.mapNotNull { it.total }.sum()

        if (totalSum > 0L) {
            progressIndicator.isIndeterminate = false
            progressIndicator.fraction = 1.0 * currentSum / totalSum
        }
    }

    override fun throwFirstError() {
        // A cancelled push raises no error here.
        if (progressIndicator.isCanceled) return

        // Receiving no items at all counts as a failed push.
        if (myLatestItem == null) {
            throw DockerClientException(DockerBundle.message("push.task.notification.error", image))
        } else if (myLatestItem?.isErrorIndicated == true) {
            // A missing error detail leaves the message part empty.
            val message = myLatestItem?.errorDetail?.message ?: ""
            throw DockerClientException(
                DockerBundle.message("push.task.notification.error.message", image, message)
            )
        }
    }
}
