/*
 * Holds reader settings as plain mutable fields, each with a getter and a setter. Setters store
 * whatever they are given with no checks, so null strings and zero or negative numbers are kept as
 * is.
 */
package com.cyberia;

public class Config {
    /**
     * Fields are package-private, so other classes in com.cyberia can read or write them directly
     * and bypass the setters.
     */
    String accessToken;
    String apiUrl;
    /**
     * Until set, the int fields are 0, the boolean is false and the strings are null, as Java
     * defaults.
     */
    int archiveDays;
    String brand;
    String brandProduct;
    String languageCode;
    int newspaperHeight;
    int newspaperWidth;
    String region;
    String subscriptionType;
    boolean twoPagedMode;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandProduct() {
        return brandProduct;
    }

    public void setBrandProduct(String brandProduct) {
        this.brandProduct = brandProduct;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setTwoPagedMode(boolean twoPagedMode) {
        this.twoPagedMode = twoPagedMode;
    }

    public boolean getTwoPagedMode() {
        return twoPagedMode;
    }

    /**
     * No range check is made, so a negative count is stored unchanged.
     */
    public void setArchiveDays(int archiveDays) {
        this.archiveDays = archiveDays;
    }

    public int getArchiveDays() {
        return archiveDays;
    }

    public int getNewspaperWidth() {
        return newspaperWidth;
    }

    public void setNewspaperWidth(int newspaperWidth) {
        this.newspaperWidth = newspaperWidth;
    }

    public int getNewspaperHeight() {
        return newspaperHeight;
    }

    public void setNewspaperHeight(int newspaperHeight) {
        this.newspaperHeight = newspaperHeight;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
