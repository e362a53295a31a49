package com.belrorio.randomteamgenerator.util;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * Class for checking ads settings for the app
 */
public class AdsHelper {

    /**
     * Return the ConsentStatus from saved preferences
     */
    public static ConsentStatus getConsentStatus(Context context) {
        return ConsentInformation.getInstance(context).getConsentStatus();
    }

    /**
     * Update ConsentStatus settings
     */
    public static void setConsentStatus(Context context, boolean personalizedAds) {
        // Either choice replaces an UNKNOWN status.
        ConsentStatus consentStatus = personalizedAds ? ConsentStatus.PERSONALIZED
                : ConsentStatus.NON_PERSONALIZED;

        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
    }

    /**
     * Return whether the status is set to personalized ads. Return false if the ConsentStatus
     * is null
     */
    public static boolean isPersonalizedAds(ConsentStatus consentStatus) {
        // Both null and UNKNOWN count as non-personalized.
        if(consentStatus == null) return false;
        return consentStatus.equals(ConsentStatus.PERSONALIZED);
    }

    /**
     * Get the ConsentStatus from storage and return whether it is set to personalized ads
     */
    public static boolean isPersonalizedAds(Context context) {
        return isPersonalizedAds(getConsentStatus(context));
    }

    /**
     * Return an AdRequest based on whether ads are to be personalized
     */
    public static AdRequest getAdRequest(boolean personalizedAds) {
        AdRequest adRequest;

        if(personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        }
        else {
            Bundle extras = new Bundle();
            // "npa" set to "1" asks AdMob for non-personalized ads. The bundle must be attached to
            // AdMobAdapter for that.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(
                    AdMobAdapter.class, extras).build();
        }

        return adRequest;
    }
}
