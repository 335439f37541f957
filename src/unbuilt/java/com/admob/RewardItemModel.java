/*
 * Presents a Presage reward item as an AdMob RewardItem: the type is the Presage name, and the
 * amount is its value string parsed as an int.
 */
package com.admob;

import com.google.android.gms.ads.reward.RewardItem;

public class RewardItemModel implements RewardItem {

    private io.presage.common.network.models.RewardItem presageRewardItem;

    public RewardItemModel(io.presage.common.network.models.RewardItem rewardItem) {
        this.presageRewardItem = rewardItem;
    }

    @Override
    public String getType() {
        return presageRewardItem.getName();
    }

    @Override
    public int getAmount() {
        // Stays -1 when the value is null or not a whole number; for example "25" gives 25 while
        // "25.0" gives -1.
        int reward = -1;
        try {
            reward = Integer.parseInt(presageRewardItem.getValue());
        } catch (Exception e) {
        }
        return reward;
    }
}
