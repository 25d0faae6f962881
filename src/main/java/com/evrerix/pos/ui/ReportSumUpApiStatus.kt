/*
 * Turns an HTTP response code into a connectivity status message on the view model.
 */
package com.evrerix.pos.ui

import okhttp3.Response

fun reportSumUpApiStatus(viewModel: POSViewModel, response: Response) {
    // Any code other than 200, 201, 401 or 403 (for example 500) still reports the server as
    // reachable.
    viewModel.connectivityStatus = when (response.code) {
        200, 201 -> "Success: API Token Valid & SumUp Reachable"
        401 -> "Error (401): Invalid Token. Ensure Secret Key (sup_sk_...)"
        403 -> "Warning (403): Token lacks permissions"
        else -> "Success: Server Reachable (${response.code})"
    }
}
