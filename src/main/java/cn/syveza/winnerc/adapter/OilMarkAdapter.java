/*
 * Renders OilEntity items as fixed-height tiles, each labelled with the entity's name followed by
 * "#" and styled by the entity's selected flag. getView inflates oil_item only for new rows and
 * keeps its two views in a ViewHolder stored as the view's tag. It then restyles the row on every
 * call, so recycled rows show the current item. Selection is only read here, so callers set
 * isSelected on the entities and call RefreshData to redraw.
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

public class OilMarkAdapter extends BaseAdapter {
    private Context context;
    private List<OilEntity> list = new ArrayList<OilEntity>();
    /**
     * Overwritten by each getView call, so it only refers to the row being bound during that call.
     */
    private ViewHolder viewHolder = null;

    private static class ViewHolder{
        public TextView oil_item_name;
        public RelativeLayout oil_item_bg;
    }
    public OilMarkAdapter(Context context,List<OilEntity> listEntities) {
        this.context = context;
        this.list = listEntities;
    }

    /**
     * Stores the caller's list reference rather than a copy, then asks the attached view to rebind
     * every visible row.
     */
    public void RefreshData(Context context,List<OilEntity> listEntities) {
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.oil_item, null);
            viewHolder = new ViewHolder();
            viewHolder.oil_item_name = (TextView)view.findViewById(R.id.oil_item_name);
            viewHolder.oil_item_bg = (RelativeLayout)view.findViewById(R.id.oil_item_bg);
            ViewGroup.LayoutParams layoutParams = viewHolder.oil_item_bg.getLayoutParams();
            // Row height is one ninth of SystemUtil.getScreenWidth(context), so a width of 1080
            // gives 120. It is applied only when the row is inflated, so recycled rows keep that
            // height.
            layoutParams.height = SystemUtil.getScreenWidth(context)/9;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Selected rows get the oil_no background with white text, others oil_ps with redf8 text.
        // Both branches set bold and the same "name#" label, so only background and colour differ.
        if(list.get(position).isSelected()){
            viewHolder.oil_item_bg.setBackgroundResource(R.drawable.oil_no);
            viewHolder.oil_item_name.getPaint().setFakeBoldText(true);//加粗
            viewHolder.oil_item_name.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.oil_item_name.setText(list.get(position).getName()+"#");
        }else{
            viewHolder.oil_item_bg.setBackgroundResource(R.drawable.oil_ps);
            viewHolder.oil_item_name.getPaint().setFakeBoldText(true);//加粗
            viewHolder.oil_item_name.setTextColor(context.getResources().getColor(R.color.redf8));
            viewHolder.oil_item_name.setText(list.get(position).getName()+"#");
        }
        return view;
    }
}
