/*
 * Lists stations from OilEntity items, binding name, address and distance text and showing or
 * hiding two badges from integer flags. Each row has two tappable areas. A tap on either is
 * forwarded with the row position to the OilCallback given at construction, which decides what
 * happens next. The adapter keeps the caller's list reference and has no refresh method, so
 * changes to that list appear only after notifyDataSetChanged is called on this adapter.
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
import cn.syveza.winnerc.entity.OilEntity;

import java.util.ArrayList;
import java.util.List;

public class OilStoresAdapter extends BaseAdapter{
    private Context context;
    private List<OilEntity> list = new ArrayList<OilEntity>();
    private OilCallback callback;
    private class ViewHolder{
        public TextView os_name,os_address,os_distance,os_arrival,os_sweep;
        public LinearLayout oil_navigation_layout,oil_layout;
        public View os_empty;
    }
    public OilStoresAdapter(Context context, List<OilEntity> listEntities,OilCallback callback) {
        this.context = context;
        this.list = listEntities;
        this.callback = callback;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public OilEntity getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The holder is a local here, so each bind works only on its own row's views.
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.oil_stores_item, null);
            viewHolder = new ViewHolder();
            viewHolder.os_name = (TextView)view.findViewById(R.id.os_name);
            viewHolder.os_address = (TextView)view.findViewById(R.id.os_address);
            viewHolder.os_distance = (TextView)view.findViewById(R.id.os_distance);
            viewHolder.os_arrival = (TextView)view.findViewById(R.id.os_arrival);
            viewHolder.os_sweep = (TextView)view.findViewById(R.id.os_sweep);
            viewHolder.os_empty = view.findViewById(R.id.os_empty);
            viewHolder.oil_navigation_layout = (LinearLayout)view.findViewById(R.id.oil_navigation_layout);
            viewHolder.oil_layout = (LinearLayout)view.findViewById(R.id.oil_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.os_name.setText(list.get(position).getName());
        viewHolder.os_address.setText(list.get(position).getAddress());
        viewHolder.os_distance.setText(list.get(position).getDistance());
        // The sweep label shows only when getSweep() is exactly 1; any other value hides it.
        if(list.get(position).getSweep()==1){
            viewHolder.os_sweep.setVisibility(View.VISIBLE);
        }else{
            viewHolder.os_sweep.setVisibility(View.GONE);
        }
        // When getArrival() is 2, os_arrival and the os_empty view are shown together; every other
        // value hides both.
        if(list.get(position).getArrival()==2){
            viewHolder.os_arrival.setVisibility(View.VISIBLE);
            viewHolder.os_empty.setVisibility(View.VISIBLE);
        }else{
            viewHolder.os_arrival.setVisibility(View.GONE);
            viewHolder.os_empty.setVisibility(View.GONE);
        }
        // Listeners are recreated on every bind, so a recycled row reports its current position
        // rather than the one it was built for. The anonymous classes capture the final position
        // parameter for this.
        viewHolder.oil_navigation_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.oilNavigationLayout(position);
            }
        });
        viewHolder.oil_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.oilLayout(position);
            }
        });
        return view;
    }
}
