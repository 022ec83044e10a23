/*
 * A Runnable for the background dispatcher: it posts the PAY request and passes the result to the
 * view model.
 */
package viewmodel;

import core.Services;
import logging.Logger;
import state.ApiErrorResponse;
import state.ApiResponseEvent;

/** Sends the extras' PAY request to the PG API and hands the answer to handleResponse. */
public final class FetchPgResponseBlock implements Runnable {
    private final B2bPgV2ViewModel viewModel;

    public FetchPgResponseBlock(B2bPgV2ViewModel viewModel, Object continuation) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        String response;
        try {
            // Null extras or a missing key send the text null as the body.
            String request = viewModel.extras == null ? null : viewModel.extras.getString("B2B_PG_Request");
            response = Services.postToPgApi("/pay", request);
        } catch (Exception e) {
            Logger.info("PgBaseVm", "PG API call failed", e);
            // Any failure, including an error status, becomes an ApiErrorResponse event, and
            // handleResponse is skipped.
            viewModel.viewStateLiveData.postValue(new ApiResponseEvent(new ApiErrorResponse(e.getMessage())));
            return;
        }
        viewModel.handleResponse(response);
    }
}
