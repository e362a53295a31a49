// Stand-in for Google Mobile Ads, which the registries here do not serve.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
