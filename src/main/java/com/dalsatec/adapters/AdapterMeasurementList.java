package com.dalsatec.adapters;

// SKELETON: compiles only; to be written for real.

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalsatec.model.Measurement;

import java.util.List;

public class AdapterMeasurementList extends RecyclerView.Adapter<AdapterMeasurementList.ViewHolder> {

    public AdapterMeasurementList(Context context, List<Measurement> list, int mode) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
