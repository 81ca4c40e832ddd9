// Stand-in for the ad SDK's HTTP manager (com.cyratra.lightnetwork.protocols.http.HttpManager); only named as a type by TBLDemandViewManager.
package com.cyratra.lightnetwork.protocols.http;

public class HttpManager {
}
