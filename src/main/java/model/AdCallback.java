/*
 * Callback for an ad request that gets a ResultHandler result and a close notice.
 */
package model;

import result.ResultHandler;
import service.ServiceApi;

public interface AdCallback extends ServiceApi.Client {
    void onResult(ResultHandler ad);

    void onClose();
}
