/*
 * Stand-in for the CMS card feed: the server that sends the cards shown among the recent files
 * is a host this app cannot reach, so every feed is empty.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import java.util.Collections;
import java.util.List;

public class CardFactory {

    private static final CardFactory instance = new CardFactory();

    public static CardFactory getInstance() {
        return instance;
    }

    /** Fetches a feed ahead of its page; there is no card server, so nothing is fetched. */
    public void preload(String feed) {
    }

    /** Takes a card out of the feeds, as when its page shows the card's content itself. */
    public void removeCard(String card) {
    }

    public List<Object> getCards(String feed) {
        return Collections.emptyList();
    }
}
