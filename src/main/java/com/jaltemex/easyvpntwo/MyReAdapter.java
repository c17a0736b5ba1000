/*
 * RecyclerView adapter that renders the same server row layout as MyAdapter from a list of Country
 * objects. RecyclerView calls onCreateViewHolder to inflate a row whose ViewHolder finds its views
 * once, then onBindViewHolder to fill that holder for a position; getItemCount bounds the
 * positions. The list passed in is kept as the field, so later changes to it need a notify call
 * before rows update.
 */
package com.jaltemex.easyvpntwo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.haipq.android.flagkit.FlagImageView;

import java.util.List;
import java.util.Locale;

public class MyReAdapter extends RecyclerView.Adapter<MyReAdapter.ViewHolder> {
    private List<Country> list_country;
    private LayoutInflater inflater;
    private Context context;

    public MyReAdapter(Context mContext, List<Country> listCountry) {
        this.context = mContext;
        this.list_country = listCountry;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(context);
        // RecyclerView attaches rows itself, so attachToRoot is false while parent still supplies
        // the layout params.
        View view = inflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Country country = list_country.get(position);
        // Same naming as MyAdapter: "FR" gives "flag_fr", and getIdentifier returns 0 when no such
        // drawable exists.
        String flag_name = "flag_" + country.getCode_country().toLowerCase(Locale.ROOT);
        final int resourceID = context.getResources()
                .getIdentifier(flag_name, "drawable", "com.jaltemex.easyvpntwo");
        holder.flagImageView.setImageResource(resourceID);
        holder.txt_server_name.setText(country.getName_country());
        holder.txt_connection_usages.setText(String.valueOf(country.getLoad() + "%"));
        if (country.getLatency() == null) {
            holder.txt_latency.setText("~~");
        } else {
            holder.txt_latency.setText(country.getLatency());
        }

        Integer.parseInt(country.getServer_count());


        System.out.println("List view show in main activity ");

        // A fresh listener replaces the old one on every bind of a reused holder; it captures this
        // bind's position and only logs that country's name.
        holder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("DesiredPhoneNumber 2", list_country.get(position).getName_country());

            }
        });
    }

    @Override
    public int getItemCount() {
        return list_country.size();
    }

    /**
     * Child views are looked up once per holder, so each later bind reuses them instead of
     * searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root_layout;
        com.haipq.android.flagkit.FlagImageView flagImageView;
        TextView txt_server_name, txt_connection_usages, txt_latency;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_server_name = itemView.findViewById(R.id.txt_server_name);
            flagImageView = itemView.findViewById(R.id.flagView);
            txt_connection_usages = itemView.findViewById(R.id.txt_connection);
            txt_latency = itemView.findViewById(R.id.txt_latency);
            root_layout = itemView.findViewById(R.id.root_layout);
        }
    }


}
