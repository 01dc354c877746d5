/*
 * Shows OilEntity names as selectable tiles built from oil_item. A selected tile uses the oil_no
 * background with white text; an unselected tile uses oil_ps with redf8 text, and both use 18 sp
 * text. Selection is stored on the entities, so the owner changes isSelected() and then calls
 * RefreshData or notifyDataSetChanged() to redraw. Each tile's height is set once, when it is
 * inflated, to one ninth of the screen width.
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

public class OilGunAdapter extends BaseAdapter {
    private Context context;
    /**
     * This holder field is shared across all calls and overwritten on each getView, so it only
     * points at the row that was bound last.
     */
    private ViewHolder viewHolder = null;
    private List<OilEntity> list = new ArrayList<OilEntity>();

    public OilGunAdapter(Context context, List<OilEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the context used for inflation and colors along with the list, then redraws every
     * row.
     */
    public void RefreshData(Context context, List<OilEntity> list) {
        this.context = context;
        this.list = list;
        //刷新数据列表
        notifyDataSetChanged();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.oil_item, null);
            viewHolder = new ViewHolder();
            viewHolder.oil_item_name = (TextView) convertView.findViewById(R.id.oil_item_name);
            viewHolder.oil_item_bg = (RelativeLayout) convertView.findViewById(R.id.oil_item_bg);
            ViewGroup.LayoutParams lp = viewHolder.oil_item_bg.getLayoutParams();
            // This runs only when a row is inflated; recycled rows keep the height already set.
            // For example, a 1080-pixel-wide screen gives tiles 120 pixels tall.
            lp.height = SystemUtil.getScreenWidth(context) / 9;
            viewHolder.oil_item_bg.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background, color, size and text because recycled rows may carry
        // the other state. The size passed to setTextSize is in scaled pixels.
        if (list.get(position).isSelected()) {
            viewHolder.oil_item_bg.setBackgroundResource(R.drawable.oil_no);
            viewHolder.oil_item_name.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.oil_item_name.setTextSize(18);
            viewHolder.oil_item_name.setText(list.get(position).getName());
        } else {
            viewHolder.oil_item_bg.setBackgroundResource(R.drawable.oil_ps);
            viewHolder.oil_item_name.setTextSize(18);
            viewHolder.oil_item_name.setTextColor(context.getResources().getColor(R.color.redf8));
            viewHolder.oil_item_name.setText(list.get(position).getName());
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView oil_item_name;
        public RelativeLayout oil_item_bg;

    }
}
