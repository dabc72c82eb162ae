package com.dalsatec.adapters;

import android.view.View;

/**
 * Told when a row of a RecyclerView is clicked.
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClicked(View view, int position);
}
