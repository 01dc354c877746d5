/*
 * Shows store entries held as KFCEntity in kfc_stores_item rows with a name, an address, a
 * distance string and two labels controlled by flags. The adapter does not act on clicks itself.
 * The navigation area calls oilNavigationLayout on the OilCallback given at construction, and the
 * rest of the row calls oilLayout, each with the row position, so the caller looks up the entry in
 * its own list. There is no refresh method, so the owner calls notifyDataSetChanged() after
 * changing the list.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.http.OilCallback;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.KFCEntity;

import java.util.ArrayList;
import java.util.List;

public class KFCStoresAdapet extends BaseAdapter {
    private Context context;
    /**
     * This callback receives every click in a row, so it must be set before any row can be tapped.
     */
    private OilCallback callback;
    private List<KFCEntity> list = new ArrayList<KFCEntity>();

    public KFCStoresAdapet(Context context, List<KFCEntity> list, OilCallback callback) {
        this.context = context;
        this.list = list;
        this.callback=callback;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public KFCEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, which is what the callbacks also receive.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up once per inflated row and cached via setTag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kfc_stores_item, null);
            viewHolder = new ViewHolder();
            viewHolder.kfcs_name = (TextView) convertView.findViewById(R.id.kfcs_name);
            viewHolder.kfcs_address = (TextView) convertView.findViewById(R.id.kfcs_address);
            viewHolder.kfcs_distance = (TextView) convertView.findViewById(R.id.kfcs_distance);
            viewHolder.kfcs_arrival = (TextView) convertView.findViewById(R.id.kfcs_arrival);
            viewHolder.kfcs_sweep= (TextView) convertView.findViewById(R.id.kfcs_sweep);
            viewHolder.kfcs_empty = convertView.findViewById(R.id.kfcs_empty);
            viewHolder.kfcs_navigation_layout = (LinearLayout) convertView.findViewById(R.id.kfcs_navigation_layout);
            viewHolder.kfcs_layout = (LinearLayout) convertView.findViewById(R.id.kfcs_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.kfcs_name.setText(list.get(position).getName());
        viewHolder.kfcs_address.setText(list.get(position).getAddress());
        viewHolder.kfcs_distance.setText(list.get(position).getDistance());
        // Only a sweep value of 1 shows the sweep label; any other value hides it.
        if(list.get(position).getSweep()==1){
            viewHolder.kfcs_sweep.setVisibility(View.VISIBLE);
        }else{
            viewHolder.kfcs_sweep.setVisibility(View.GONE);
        }
        // Only an arrival value of 2 shows the arrival label together with the kfcs_empty spacer;
        // any other value hides both, so the two always change together.
        if(list.get(position).getArrival()==2){
            viewHolder.kfcs_arrival.setVisibility(View.VISIBLE);
            viewHolder.kfcs_empty.setVisibility(View.VISIBLE);
        }else{
            viewHolder.kfcs_arrival.setVisibility(View.GONE);
            viewHolder.kfcs_empty.setVisibility(View.GONE);
        }

        // The final position is captured by the listener. Because this adapter shares the caller's
        // list reference, the value passed to the callback is also the caller's list index.
        viewHolder.kfcs_navigation_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //导航
                callback.oilNavigationLayout(position);
            }
        });
        viewHolder.kfcs_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击Item
                callback.oilLayout(position);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        public TextView kfcs_name;
        public TextView kfcs_address;
        public TextView kfcs_distance;
        public TextView kfcs_arrival;
        public TextView kfcs_sweep;
        public View kfcs_empty;
        public LinearLayout kfcs_navigation_layout;
        public LinearLayout kfcs_layout;


    }
}
