/*
 * Declares the calls the game makes into platform code: toasts, dialogs, ads, leaderboard, saved
 * preferences and opening URIs, leaving how each runs to the implementing class.
 */
package com.braravan.tappy.shark.fish;

public interface ActionResolver
{
    public void showToast(CharSequence toastMessage,int Duration);
   
    public void showExitAlertBox();
    
    public void showAd();
    
    public void dismissDialog();
    
    public void showMoreApps();
    
    public void toggleBannerAd(boolean enable);
    
    public void showHiScoreTable();
    
    public void submitHiScore();
    
    public void savePreferences();
    
    public void loadPreferences();
    
    public void openUri(String uri);
}
