/*
 * Immutable card data: the title, message and icon resource id are set once in the constructor,
 * and the icon id may be 0.
 */
package com.pelvorix.android.pop.app.unlock.info;

/**
 * What an unlock card tells about its feature.
 */
public class InfoUnlockCard {
    public final CharSequence title;
    public final CharSequence msg;
    public final int iconId;

    public InfoUnlockCard(CharSequence title, CharSequence msg, int iconId) {
        this.title = title;
        this.msg = msg;
        this.iconId = iconId;
    }
}
