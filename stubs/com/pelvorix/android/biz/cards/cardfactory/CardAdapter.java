/*
 * Stand-in for the CMS card feed's list adapter: it holds the feed's cards, of which there are none.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return CardFactory.getInstance().getCards(null).size();
    }

    public void destroy() {
    }
}
