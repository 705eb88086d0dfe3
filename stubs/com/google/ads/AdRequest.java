package com.google.ads;

/**
 * Stand-in for the ad service's request: the ad service is not rebuilt here. It carries nothing;
 * AdView.loadAd takes it.
 */
public class AdRequest {
}
