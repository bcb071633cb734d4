// Stand-in for the card slider library's adapter base class (the premium feature cards).
// Written from the app's calls; only the members the app uses.
package com.github.islamkhsh;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter whose binding goes through {@link #bindSlide}. */
public abstract class SliderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        bindSlide(holder, position);
    }

    /** Fills the card at {@code position}. */
    public abstract void bindSlide(VH holder, int position);
}
