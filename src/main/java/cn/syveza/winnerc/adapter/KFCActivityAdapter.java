/*
 * Shows a list of KFCEntity items in rows built from kfcm_item, each with a name, a price, up to
 * two privilege lines with their amounts, an image and a purchase quantity. The quantity is stored
 * on the entity itself. The add-first, add and subtract buttons change getNumber() in place and
 * then call notifyDataSetChanged(), so every visible row is rebound and getView reads the new
 * count. The adapter keeps the caller's list reference, so the caller sees the changed quantities
 * directly. RefreshData swaps both the list and the context before redrawing.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.KFCEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KFCActivityAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with its argument, and getCount calls size() on it,
     * so a null list cannot be passed in.
     */
    private List<KFCEntity> list = new ArrayList<KFCEntity>();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Scratch fields that hold the current row's privilege texts during one getView call; they
     * carry nothing useful from one call to the next.
     */
    private String kfc_item_privilege1;
    private String kfc_item_privilege2;


    public KFCActivityAdapter(Context context, List<KFCEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Both fields are replaced because the context is used later for inflating rows and showing
     * toasts.
     */
    public void RefreshData(Context context, List<KFCEntity> list) {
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
    public KFCEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its child views are looked up once, then cached with setTag. A
        // recycled row reuses that holder so findViewById is not repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kfcm_item, null);
            viewHolder = new ViewHolder();
            viewHolder.kfc_item_name = (TextView) convertView.findViewById(R.id.kfc_item_name);
            viewHolder.kfc_item_money = (TextView) convertView.findViewById(R.id.kfc_item_money);
            viewHolder.kfc_item_privilege1 = (TextView) convertView.findViewById(R.id.kfc_item_privilege1);
            viewHolder.kfc_item_privilege2 = (TextView) convertView.findViewById(R.id.kfc_item_privilege2);
            viewHolder.kfc_item_privilege1_money = (TextView) convertView.findViewById(R.id.kfc_item_privilege1_money);
            viewHolder.kfc_item_privilege2_money = (TextView) convertView.findViewById(R.id.kfc_item_privilege2_money);
            viewHolder.kfc_item_subtract = (ImageView) convertView.findViewById(R.id.kfc_item_subtract);
            viewHolder.kfc_item_number = (TextView) convertView.findViewById(R.id.kfc_item_number);
            viewHolder.kfc_item_add = (ImageView) convertView.findViewById(R.id.kfc_item_add);
            viewHolder.kfc_item_add_add = (TextView) convertView.findViewById(R.id.kfc_item_add_add);
            viewHolder.kfc_item_pc = (ImageView) convertView.findViewById(R.id.kfc_item_pc);
            viewHolder.kfc_item = (LinearLayout) convertView.findViewById(R.id.kfc_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.kfc_item_name.setText(list.get(position).getName());
        // The price gets a yuan sign only when SystemUtil.isNull reports a value. Otherwise the
        // text is cleared so a recycled row does not keep the previous item's price.
        if (!SystemUtil.isNull(list.get(position).getMoney())) {
            viewHolder.kfc_item_money.setText("￥" + list.get(position).getMoney());
        } else {
            viewHolder.kfc_item_money.setText("");
        }
        kfc_item_privilege1 = list.get(position).getPrivilege1();
        kfc_item_privilege2 = list.get(position).getPrivilege2();
        // Visibility is set in both branches because rows are recycled. INVISIBLE rather than GONE
        // keeps the space, so rows stay the same height whether or not they have privileges.
        if (SystemUtil.isNull(kfc_item_privilege1)) {
            viewHolder.kfc_item_privilege1.setVisibility(View.INVISIBLE);
            viewHolder.kfc_item_privilege1_money.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.kfc_item_privilege1.setVisibility(View.VISIBLE);
            viewHolder.kfc_item_privilege1_money.setVisibility(View.VISIBLE);
            viewHolder.kfc_item_privilege1.setText(kfc_item_privilege1);
            viewHolder.kfc_item_privilege1_money.setText("￥" + list.get(position).getPrivilege1_money());
        }

        if (SystemUtil.isNull(kfc_item_privilege2)) {
            viewHolder.kfc_item_privilege2.setVisibility(View.INVISIBLE);
            viewHolder.kfc_item_privilege2_money.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.kfc_item_privilege2.setVisibility(View.VISIBLE);
            viewHolder.kfc_item_privilege2_money.setVisibility(View.VISIBLE);
            viewHolder.kfc_item_privilege2.setText(kfc_item_privilege2);
            viewHolder.kfc_item_privilege2_money.setText("￥" + list.get(position).getPrivilege2_money());
        }

        // The image address is SystemUtil.host joined directly to the item's relative URL, with
        // the shared default display options.
        imageLoader.displayImage(SystemUtil.host + list.get(position).getUrl(), viewHolder.kfc_item_pc, UILApplication.optionsDefault);
        // A count above zero shows the stepper layout with the number and hides the lone add
        // button; at zero it is the other way round. For example, tapping kfc_item_add_add on an
        // item at 0 sets it to 1, and after the redraw the row shows the stepper with "1".
        if (list.get(position).getNumber() > 0) {
            viewHolder.kfc_item.setVisibility(View.VISIBLE);
            viewHolder.kfc_item_add_add.setVisibility(View.GONE);
            viewHolder.kfc_item_number.setText(list.get(position).getNumber() + "");
        } else {
            viewHolder.kfc_item.setVisibility(View.GONE);
            viewHolder.kfc_item_add_add.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind so that a recycled view acts on the position
        // captured by this call, not the one it was first built for.
        viewHolder.kfc_item_add_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //购买数量加加
                list.get(position).setNumber(list.get(position).getNumber() + 1);
                // 刷新页面
                notifyDataSetChanged();

            }
        });
        viewHolder.kfc_item_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact value 20 is checked. A count of 19 becomes 20, and at 20 a toast
                // saying the maximum purchase is 20 appears and the count stays unchanged.
                if (list.get(position).getNumber() == 20) {
                    CustomToast.showToast(context, "最大购买数量20个");
                } else {
                    //购买数量加加
                    list.get(position).setNumber(list.get(position).getNumber() + 1);
                    // 刷新页面
                    notifyDataSetChanged();
                }
            }
        });
        // This method subtracts one without checking. When the count drops from 1 to 0, the redraw
        // hides the stepper and brings back the add-first button.
        viewHolder.kfc_item_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //购买数量加减
                list.get(position).setNumber(list.get(position).getNumber() - 1);
                // 刷新页面
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    /**
     * Caches one row's child views so getView can rebind them without looking them up again.
     */
    private class ViewHolder {
        public TextView kfc_item_name;
        public TextView kfc_item_money;
        public TextView kfc_item_privilege1;
        public TextView kfc_item_privilege2;
        public TextView kfc_item_privilege1_money;
        public TextView kfc_item_privilege2_money;
        public ImageView kfc_item_subtract;
        public TextView kfc_item_number;
        public ImageView kfc_item_add;
        public TextView kfc_item_add_add;
        public LinearLayout kfc_item;
        public ImageView kfc_item_pc;
    }
}
