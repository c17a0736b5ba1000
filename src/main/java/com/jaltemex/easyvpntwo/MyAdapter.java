/*
 * Builds the rows of a server list view from a list of Country objects. getView inflates the
 * list_item layout only when no recycled row is offered, caching the row's child views in a
 * ViewHolder stored as the row's tag, then fills the flag, name, load and latency for the
 * requested position. ServerList creates it and sets the serverList field afterwards.
 */
package com.jaltemex.easyvpntwo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.haipq.android.flagkit.FlagImageView;

import java.util.List;
import java.util.Locale;

public class MyAdapter extends ArrayAdapter<Country> {
    Listener mListener;
    MainActivity activity;
    LayoutInflater inflater;
    public ServerList serverList;
    List<Country> newList =null;
    Context myContext;
    SettingPreferences preferences;
    VpnCommunicator vpnCommunicator;


    public MyAdapter(@NonNull Context context, int resource, @NonNull List<Country> data) {
        super(context, resource, data);
        this.myContext =context;
        newList =data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;

        // A null convertView means Android has no row to recycle, so the layout is inflated and
        // its views are looked up once; recycled rows take their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item, null);
            holder.txt_server_name = rowView.findViewById(R.id.txt_server_name);
            holder.flagImageView = rowView.findViewById(R.id.flagView);
            holder.txt_connection_usages = rowView.findViewById(R.id.txt_connection);
            holder.txt_latency = rowView.findViewById(R.id.txt_latency);
            holder.root_layout = rowView.findViewById(R.id.root_layout);
            preferences = SettingPreferences.getInstance(myContext);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        Country country = newList.get(position);
        // The drawable name comes from the lower-cased country code, e.g. "US" gives "flag_us";
        // Locale.ROOT keeps the lower-casing independent of the device language.
        String flag_name = "flag_" + country.getCode_country().toLowerCase(Locale.ROOT);

        // getIdentifier returns 0 when the package has no drawable of that name.
        final int resourceID = myContext.getResources()
                .getIdentifier(flag_name, "drawable", "com.jaltemex.easyvpntwo");
        holder.flagImageView.setImageResource(resourceID);
        holder.txt_server_name.setText(country.getName_country());
        holder.txt_connection_usages.setText(String.valueOf(country.getLoad() +"%"));
        if (country.getLatency()==null){
            holder.txt_latency.setText("~~");
        }else {
            holder.txt_latency.setText(country.getLatency());
        }

        Integer.parseInt(country.getServer_count());


            System.out.println("List view show in main activity ");


        return rowView;
    }

    private class ViewHolder {
        LinearLayout root_layout;
        com.haipq.android.flagkit.FlagImageView flagImageView;
        TextView txt_server_name,txt_connection_usages,txt_latency;

    }

    /**
     * Character.toChars gives one char, or a surrogate pair above U+FFFF, so 0x1F600 yields a
     * two-char string; an invalid code point throws IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }


}
