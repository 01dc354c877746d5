/*
 * Shows OilEntity entries as amount tiles, using the same tile layout and selected/unselected
 * styling as the oil grade tiles. Every label except the last gets a "元" suffix. getView inflates
 * oil_item for new rows, caches the views in a ViewHolder tag and restyles recycled rows on each
 * call. Selection is only read, so callers update the entities and call RefreshData.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.OilEntity;

import java.util.ArrayList;
import java.util.List;

public class OilMoneyAdapter extends BaseAdapter{
    private Context context;
    private List<OilEntity> list = new ArrayList<OilEntity>();
    private class ViewHolder{
        public TextView oil_item_name;
        public RelativeLayout oil_item_bg;
    }
    private ViewHolder viewHolder = null;
    public OilMoneyAdapter(Context context,List<OilEntity> listEntities){
        this.context = context;
        this.list = listEntities;
    }
    /**
     * Replaces the list reference and the context used for inflation and colour lookup, then
     * triggers a full rebind.
     */
    public void RefreshData(Context context,List<OilEntity> listEntities){
        this.context = context;
        this.list = listEntities;
        this.notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.oil_item,null);
            viewHolder = new ViewHolder();
            viewHolder.oil_item_name = (TextView)view.findViewById(R.id.oil_item_name);
            viewHolder.oil_item_bg = (RelativeLayout)view.findViewById(R.id.oil_item_bg);
            ViewGroup.LayoutParams layoutParams = viewHolder.oil_item_bg.getLayoutParams();
            // One ninth of the reported screen width, applied only when the row is first inflated.
            layoutParams.height = SystemUtil.getScreenWidth(context)/9;
            view.setTag(viewHolder);
        }else {
            viewHolder = (OilMoneyAdapter.ViewHolder)view.getTag();
        }
        // Selected tiles use oil_no with white text, others oil_ps with redf8 text.
        if(list.get(position).isSelected()){
            viewHolder.oil_item_bg.setBackgroundResource(R.drawable.oil_no);
            viewHolder.oil_item_name.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            viewHolder.oil_item_bg.setBackgroundResource(R.drawable.oil_ps);
            viewHolder.oil_item_name.setTextColor(context.getResources().getColor(R.color.redf8));
        }
        // Only the final row omits "元". For names "100", "200" and "other", the rows read "100元",
        // "200元" and "other".
        if(position==list.size()-1){
            viewHolder.oil_item_name.setText(list.get(position).getName());
        }else{
            viewHolder.oil_item_name.setText(list.get(position).getName()+"元");
        }
        // setTextSize with a bare number is taken as scaled pixels (sp) and is reapplied on every
        // bind.
        viewHolder.oil_item_name.setTextSize(18);
        return view;
    }
}
