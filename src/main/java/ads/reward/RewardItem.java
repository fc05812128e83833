/*
 * Marked deprecated; describes a reward as a type string plus an integer amount.
 */
package ads.reward;

@Deprecated
public interface RewardItem {


    String getType();

    int getAmount();
}
