/*
 * Entitlement flags for products, restored from JSON stored in preferences under
 * "SupportedProducts". Each named getter resolves its product key from a string resource and looks
 * that key up in the Key/Value list. getExtraSubscription instead reports whether any listed
 * product is enabled, regardless of key.
 */
package com.ixtazo.minolix_sdk.old.api.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import java.util.ArrayList;

public class SupportedProducts {

    /**
     * One Key/Value pair from the Products array; the flag stays false when Value is absent from
     * the JSON.
     */
    public static class KeyVal {
        @SerializedName("Key")
        String key;

        @SerializedName("Value")
        boolean value;
    }

    @SerializedName("ValidUntil")
    public String validUntil;

    @SerializedName("Products")
    ArrayList<KeyVal> products;

    public boolean getLjn(Context context) {
        // The key text comes from app resources, so the same getter can match a different key in a
        // different build.
        String key = context.getString(R.string.ofr_product_ljn);
        return getProduct(key);
    }

    public boolean getEds(Context context) {
        String key = context.getString(R.string.ofr_product_eds);
        return getProduct(key);
    }

    public boolean getEdsV2(Context context) {
        String key = context.getString(R.string.ofr_product_edsv2);
        return getProduct(key);
    }

    public boolean getLaplace(Context context) {
        String key = context.getString(R.string.ofr_product_laplace);
        return getProduct(key);
    }

    public boolean getSport(Context context) {
        String key = context.getString(R.string.ofr_product_sport);
        return getProduct(key);
    }

    public boolean getSupplements(Context context) {
        String key = context.getString(R.string.ofr_product_supplements);
        return getProduct(key);
    }

    public boolean getArchives(Context context) {
        String key = context.getString(R.string.ofr_product_archives);
        return getProduct(key);
    }

    public boolean getDernieres(Context context) {
        String key = context.getString(R.string.ofr_product_dernieres);
        return getProduct(key);
    }

    public boolean getDimoitou(Context context) {
        String key = context.getString(R.string.ofr_product_dimitou);
        return getProduct(key);
    }

    private boolean getProduct(String key) {
        boolean result = false;
        // There is no break, so every entry is checked and the last matching key wins; for
        // example, [{k, true}, {k, false}] gives false. A null list, a null key or no match all
        // give false.
        if (products != null && key != null) {
            for (KeyVal keyVal : products) {
                if (key.equals(keyVal.key)) {
                    result = keyVal.value;
                }
            }
        }
        return result;
    }

    public boolean getExtraSubscription() {
        boolean result = false;
        if (products != null) {
            for (KeyVal keyVal : products) {
                // Stops at the first true flag, whatever its key; an empty or null list gives
                // false.
                if (keyVal.value) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static SupportedProducts getLocalSupportedProducts(Context context) {
        String jsonString = TWPreferencesHelper.getStringValue(context, "SupportedProducts");
        // Absent JSON yields an empty instance whose product getters all return false.
        if (jsonString != null) {
            Gson gson = new Gson();
            SupportedProducts supportedProducts = gson.fromJson(jsonString, SupportedProducts.class);
            return supportedProducts;
        } else {
            return new SupportedProducts();
        }
    }
}
