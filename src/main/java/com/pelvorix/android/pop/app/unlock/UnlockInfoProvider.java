/*
 * Maps a lockable feature's key to the title, message and image of its unlock card, loading the
 * strings from the application context on each call.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;

/**
 * The title, text and icon of each lockable feature's card.
 */
public class UnlockInfoProvider {

    public static InfoUnlockCard getInfo(String key) {
        // Keys match exactly and case-sensitively: "lock_SMB2" matches but "lock_smb2" does not. A
        // null key throws NullPointerException from the string switch.
        switch (key) {
            case "lock_theme":
                return card(R.string.scene_unlock_theme_card_title, R.string.scene_unlock_theme_card_msg, R.drawable.unlock_theme_dialog_img);
            case "lock_summer_theme":
                return card(R.string.scene_unlock_summer_theme_card_title, R.string.scene_unlock_summer_theme_card_msg, R.drawable.unlock_summer_theme_dialog_img);
            case "lock_dawn_theme":
                return card(R.string.scene_unlock_dawn_theme_card_title, R.string.scene_unlock_dawn_theme_card_msg, R.drawable.unlock_dawn_theme_dialog_img);
            case "lock_SMB2":
                return card(R.string.scene_unlock_smb2_card_title, R.string.scene_unlock_smb2_card_msg, R.drawable.image_dialog_smb2);
            case "lock_nomedia":
                return card(R.string.scene_unlock_nomedia_card_title, R.string.scene_unlock_nomedia_card_msg, R.drawable.unlock_nomedia_dialog_img);
            default:
                // An unknown key still yields a card, with the key as its title, an empty message
                // and icon id 0.
                return new InfoUnlockCard(key, "", 0);
        }
    }

    private static InfoUnlockCard card(int title, int msg, int icon) {
        Context context = FexApplication.getInstance();
        // getText keeps any styling in the string resources, which getString would drop.
        return new InfoUnlockCard(context.getText(title), context.getText(msg), icon);
    }
}
