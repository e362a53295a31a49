// Stand-in for Google Mobile Ads' AdMob adapter, which the registries here do not serve: it only
// names the network that request extras are meant for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
