/*
 * Stand-in for the CMS card feed: told when the cards of a feed change, which they never do here.
 */
package com.pelvorix.android.biz.cards.cardfactory;

public interface CmsCardChangeListener {
    default void onCardsChanged(String feed) {
    }
}
