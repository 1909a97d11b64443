/*
 * Holds only the empty LoadAdCallback interface, registered by name as lywx.cls.200.
 */
package com.ly.core.bridge;

public class AdsApi {
    public interface LoadAdCallback {
    }
}
