/*
 * Fills the indexable city list: title rows show the index title passed by the library, and
 * content rows show the entity's name. Both kinds use one holder type that wraps a single
 * TextView, so each bind only sets text.
 */
package com.valvivel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.model.CityEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * City picker rows: an index title (letter or header title) and a city name. The hot and GPS
 * header lists are drawn with the same city rows.
 */
public class CityAdapter extends IndexableAdapter<CityEntity> {

    /**
     * Taken once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;

    public CityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        return new TextHolder(inflater.inflate(R.layout.item_city_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new TextHolder(inflater.inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextHolder) holder).textView.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CityEntity entity) {
        ((TextHolder) holder).textView.setText(entity.getName());
    }

    /**
     * Both row layouts need a TextView as their root, because the constructor casts the row view
     * itself; any other root throws ClassCastException.
     */
    static class TextHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
