/*
 * Sets connectivity status from a response made without an API token.
 */
package com.evrerix.pos.ui

import okhttp3.Response

fun reportSumUpStatus(viewModel: POSViewModel, response: Response) {
    // A 404 counts as reachable, as does any 2xx code.
    viewModel.connectivityStatus = if (response.isSuccessful || response.code == 404) {
        "Success: SumUp Reachable (No API Token Entered)"
    } else {
        "Warning: Server returned ${response.code}"
    }
}
