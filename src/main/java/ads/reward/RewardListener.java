/*
 * Deprecated callback set for an ad's lifecycle: load, open, leaving the app, close, failure with
 * an int code, video start or completion, and reward delivery.
 */
package ads.reward;

@Deprecated
public interface RewardListener {

    void onAdLoaded();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();

    void onReward(RewardItem rewardItem);

    void onAdFailed(int i);

    void onRewardedVideoCompleted();

    void onAdStarted();
}
