package com.ixtazo.minolix_sdk.modules.minolix_api.callbacks;

/** Basic interface for callbacks on MinolixApi. */
public interface MinolixApiCallback<ResponseType> {

    /**
     * TDP middleware service responded successful.
     */
    void onSuccess(ResponseType response);

    /**
     * TDP middleware service responded with an error.
     */
    void onFailure(Throwable t);
}
