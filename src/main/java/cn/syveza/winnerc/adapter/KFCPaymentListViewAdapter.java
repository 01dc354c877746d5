/*
 * Shows each KFCEntity as a read-only order line with its name, number, amount from getM() and a
 * discount line from getCm(). There are no click handlers and no refresh method. The list given to
 * the constructor is what appears, and changes to it show up only after the owner calls
 * notifyDataSetChanged().
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.KFCEntity;

import java.util.ArrayList;
import java.util.List;

public class KFCPaymentListViewAdapter extends BaseAdapter {

    private Context context;
    private List<KFCEntity> list = new ArrayList<KFCEntity>();

    public KFCPaymentListViewAdapter(Context context, List<KFCEntity> list) {
        this.context = context;
        this.list = list;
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
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // New rows are inflated and their views cached in a holder via setTag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kfcpayment_commodity_item, null);
            holder = new ViewHolder();
            holder.kfcpc_name = (TextView) convertView.findViewById(R.id.kfcpc_name);
            holder.kfcpc_number = (TextView) convertView.findViewById(R.id.kfcpc_number);
            holder.kfcpc_money = (TextView) convertView.findViewById(R.id.kfcpc_money);
            holder.kfcpc_privilege_money = (TextView) convertView.findViewById(R.id.kfcpc_privilege_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.kfcpc_name.setText(list.get(position).getName());
        holder.kfcpc_number.setText(list.get(position).getNumber()+"");
        // The double is printed with Java's default formatting, so an amount of 12 shows as
        // "12.0".
        holder.kfcpc_money.setText(list.get(position).getM()+"");
        // The discount is hidden when it is zero or negative, and otherwise shown as a "discount X
        // yuan" label. For example, 3.5 gives "优惠3.5元" and 3 gives "优惠3.0元".
        privilege_money=list.get(position).getCm();
        if(privilege_money<=0.00){
            holder.kfcpc_privilege_money.setVisibility(View.GONE);
        }else{
            holder.kfcpc_privilege_money.setVisibility(View.VISIBLE);
            holder.kfcpc_privilege_money.setText("优惠"+privilege_money+"元");
        }

        return convertView;
    }

    /**
     * A scratch field that holds only the current row's discount during getView.
     */
    private double privilege_money;

    public class ViewHolder {
        public TextView kfcpc_name;
        public TextView kfcpc_number;
        public TextView kfcpc_money;
        public TextView kfcpc_privilege_money;
    }
}
