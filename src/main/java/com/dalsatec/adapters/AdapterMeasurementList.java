/*
 * Turns a list of saved records into RecyclerView rows, reading each record as a laser reading or
 * as a ruler record depending on mode. The values line is assembled from localized labels plus the
 * record's numbers. A click listener is attached once per created holder and reports the holder's
 * adapter position at click time, so it stays correct after rows are recycled. The list is stored
 * by reference, not copied.
 */
package com.dalsatec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsatec.model.Measurement;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.smartlaserpro.R;

import java.util.List;

/**
 * Rows of saved records of one kind, chosen by mode: 0 angle, 1 length, 2 area. Each row shows
 * the title, the date, the values and the note. A row click reaches the context when it is an
 * OnRecyclerViewItemClickListener.
 */
public class AdapterMeasurementList extends RecyclerView.Adapter<AdapterMeasurementList.ViewHolder> {

    private final Context context;
    private final List<Measurement> list;
    /**
     * Must match the concrete type of every element: mode 0 needs MeasurementLaser, any other mode
     * needs MeasurementRuler, or the cast in getValues throws ClassCastException while binding.
     */
    private final int mode;

    public AdapterMeasurementList(Context context, List<Measurement> list, int mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_measurement, parent, false));
        // Set here rather than in onBindViewHolder so each holder gets exactly one listener,
        // however often it is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the context is not a listener, clicks do nothing. The position can be
                // RecyclerView.NO_POSITION (-1) while a row is being removed, and it is passed on
                // as is.
                if (context instanceof OnRecyclerViewItemClickListener) {
                    ((OnRecyclerViewItemClickListener) context).onItemClicked(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Measurement measurement = list.get(position);
        holder.tvTitle.setText(measurement.getTitle());
        holder.tvDate.setText(measurement.getFormattedDate());
        holder.tvValues.setText(getValues(measurement));
        holder.tvNote.setText(measurement.getNote());
    }

    /**
     * Mode 1 with length 2.5 and unit "m" gives "<length label>: 2.5 m"; mode 2 appends width and
     * area, the area unit getting a trailing "2", as in "m2". Any mode other than 0 or 2 is shown
     * as a length.
     */
    private String getValues(Measurement measurement) {
        if (mode == 0) {
            MeasurementLaser m = (MeasurementLaser) measurement;
            return context.getString(R.string.measurement_angle) + ": " + m.getAngle() + "°, "
                    + context.getString(R.string.measurement_pitch) + ": " + m.getPitch() + "°, "
                    + context.getString(R.string.measurement_roll) + ": " + m.getRoll() + "°, "
                    + context.getString(R.string.measurement_azimuth) + ": " + m.getAzimuth() + "°, "
                    + context.getString(R.string.measurement_bearing) + ": " + m.getBearing();
        }
        MeasurementRuler m = (MeasurementRuler) measurement;
        String values = context.getString(R.string.measurement_length) + ": " + m.getLength() + " " + m.getUnit();
        if (mode == 2) {
            values += ", " + context.getString(R.string.measurement_width) + ": " + m.getWidth() + " " + m.getUnit()
                    + ", " + context.getString(R.string.measurement_area) + ": " + m.getArea() + " " + m.getUnit() + "2";
        }
        return values;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a recycled row does not search the view tree
         * again.
         */
        final TextView tvTitle, tvDate, tvValues, tvNote;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvItemTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvItemDate);
            tvValues = (TextView) itemView.findViewById(R.id.tvItemValues);
            tvNote = (TextView) itemView.findViewById(R.id.tvItemNote);
        }
    }
}
