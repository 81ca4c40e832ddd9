/*
 * Holds the immutable settings used to reach the Replica API: brand and product identifiers,
 * endpoint URL, access and region tokens, subscription type and how many content packages to
 * fetch. Instances come only from the nested Builder. The Builder can start empty or copy an
 * existing configuration. Its build() checks that every string field is set and replaces an unset
 * package count with the default before calling the private constructor.
 */
package com.ixtazo.minolix_sdk.exposed.config;

import android.util.Log;

/**
 * Configuration for Replica Api setup
 */
public final class ReplicaApiConfiguration {

  /**
   * build() substitutes this when the package count is still 0. Since 0 is also the int field's
   * initial value, an unset count and an explicit 0 both become 30.
   */
  public final static int DEFAULT_NUMBER_CONTENT_PACKAGES_TO_FETCH = 30;
  private final static String TAG = "ReplicaApiConfiguration";

  private final String brand;
  private final String brandProduct;
  private final String apiUrl;
  private final String accessToken;
  private final String regionToken;
  private final String subscriptionType;
  private final int numberOfContentPackagesToFetch;


  /**
   * Lowercases brand and brandProduct, so a Builder given "News" yields getBrand() == "news"; the
   * other strings are kept exactly as passed. Both must be non-null here because toLowerCase is
   * called on them, which build() ensures.
   */
  private ReplicaApiConfiguration(String brand, String brandProduct, String apiUrl, String accessToken, String regionToken, String subscriptionType, int numberOfContentPackagesToFetch) {
    this.brand = brand.toLowerCase();
    this.brandProduct = brandProduct.toLowerCase();
    this.apiUrl = apiUrl;
    this.accessToken = accessToken;
    this.regionToken = regionToken;
    this.subscriptionType = subscriptionType;
    this.numberOfContentPackagesToFetch = numberOfContentPackagesToFetch;
  }

  public String getBrand() {
    return brand;
  }

  public String getBrandProduct() {
    return brandProduct;
  }

  public String getApiUrl() {
    return apiUrl;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getRegionToken() {
    return regionToken;
  }

  public String getSubscriptionType() {
    return subscriptionType;
  }

  public int getNumberOfContentPackagesToFetch() {
    return this.numberOfContentPackagesToFetch;
  }

  public final static class Builder {
    private String brand;
    private String brandProduct;
    private String apiUrl;
    private String accessToken;
    private String regionToken;
    private String subscriptionType;
    private int numberOfContentPackagesToFetch;

    public Builder() {
    }

    /**
     * Copies every field from an existing configuration so a caller can change one value and
     * rebuild. A null argument leaves this Builder as empty as the no-argument constructor would.
     * The copied brand values are already lowercase.
     */
    public Builder(ReplicaApiConfiguration otherConfig) {
      if (otherConfig != null) {
        this.brand = otherConfig.getBrand();
        this.brandProduct = otherConfig.getBrandProduct();
        this.apiUrl = otherConfig.getApiUrl();
        this.accessToken = otherConfig.getAccessToken();
        this.regionToken = otherConfig.getRegionToken();
        this.subscriptionType = otherConfig.getSubscriptionType();
        this.numberOfContentPackagesToFetch = otherConfig.getNumberOfContentPackagesToFetch();
      }
    }

    public Builder brand(String brand) {
      this.brand = brand;
      return this;
    }

    public Builder brandProduct(String brandProduct) {
      this.brandProduct = brandProduct;
      return this;
    }

    public Builder apiUrl(String apiUrl) {
      this.apiUrl = apiUrl;
      return this;
    }

    public Builder accessToken(String accessToken) {
      this.accessToken = accessToken;
      return this;
    }

    public Builder regionToken(String regionToken) {
      this.regionToken = regionToken;
      return this;
    }

    public Builder subscriptionType(String subscriptionType) {
      this.subscriptionType = subscriptionType;
      return this;
    }

    public Builder numberOfContentPackagesToFetch(int numberOfContentPackages) {
      this.numberOfContentPackagesToFetch = numberOfContentPackages;
      return this;
    }

    /**
     * Fields are checked in declaration order and the first null one throws, so with both brand
     * and apiUrl missing only the brand message is reported.
     */
    public ReplicaApiConfiguration build() {
      if (this.brand == null) {
        throw new NullPointerException("Invalid MinolixApiConfiguration: brand must not be null");
      }
      if (this.brandProduct == null) {
        throw new NullPointerException("Invalid MinolixApiConfiguration: brandProduct must not be null");
      }
      if (this.apiUrl == null) {
        throw new NullPointerException("Invalid MinolixApiConfiguration: apiUrl must not be null");
      }
      if (this.accessToken == null) {
        throw new NullPointerException("Invalid MinolixApiConfiguration: accessToken must not be null");
      }
      if (this.regionToken == null) {
        throw new NullPointerException("Invalid MinolixApiConfiguration: regionToken must not be null");
      }
      if (this.subscriptionType == null) {
        throw new NullPointerException("Invalid MinolixApiConfiguration: subscriptionType must not be null");
      }
      // A count of 0 is treated as not set, logged at verbose level and replaced by the default.
      // The Builder's own field is overwritten, so a second build() from the same Builder keeps
      // 30. Negative counts pass through unchanged.
      if (this.numberOfContentPackagesToFetch == 0) {
        Log.v(TAG, String.format("numberOfContentPackages was not set. Using default value of %s", DEFAULT_NUMBER_CONTENT_PACKAGES_TO_FETCH));
        this.numberOfContentPackagesToFetch = DEFAULT_NUMBER_CONTENT_PACKAGES_TO_FETCH;
      }
      return new ReplicaApiConfiguration(this.brand, this.brandProduct, this.apiUrl, this.accessToken, this.regionToken, this.subscriptionType, this.numberOfContentPackagesToFetch);
    }
  }
}
