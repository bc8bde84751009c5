/*
 * Stand-in for the RevMob ad SDK (not available here): the listener GameActivity implements.
 * See README.md.
 */
package com.revmob;

public interface RevMobAdsListener
{
    void onRevMobAdNotReceived(String message);
    void onRevMobAdDisplayed();
    void onRevMobAdClicked();
    void onRevMobAdReceived();
    void onRevMobAdDismiss();
    void onRevMobEulaIsShown();
    void onRevMobEulaWasAcceptedAndDismissed();
    void onRevMobEulaWasRejected();
    void onRevMobSessionIsStarted();
    void onRevMobSessionNotStarted(String message);
}
