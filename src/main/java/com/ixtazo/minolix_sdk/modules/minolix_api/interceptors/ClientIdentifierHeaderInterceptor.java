/*
 * OkHttp interceptor that stamps every outgoing request with the brand and brand product given at
 * construction; these values stay fixed for the interceptor's lifetime.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the brand and brand product headers that identify the client to the TDP middleware.
 */
public class ClientIdentifierHeaderInterceptor implements Interceptor {

    public static final String BRAND_HEADER = "X-Brand";
    public static final String BRAND_PRODUCT_HEADER = "X-Brand-Product";

    private final String brand;
    private final String brandProduct;

    public ClientIdentifierHeaderInterceptor(String brand, String brandProduct) {
        this.brand = brand;
        this.brandProduct = brandProduct;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value the request already had under these names, so each header is
        // sent exactly once.
        Request request = chain.request().newBuilder()
                .header(BRAND_HEADER, brand)
                .header(BRAND_PRODUCT_HEADER, brandProduct)
                .build();
        // The rebuilt request goes down the chain, not the original, so later interceptors and the
        // network see the headers.
        return chain.proceed(request);
    }
}
