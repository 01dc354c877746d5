/*
 * Lists orders, and each row shows a shop name, a summary with the number of goods and the order's
 * money, and a nested ListView of that order's goods built with IndentListViewAdapter. The nested
 * list's height is computed from its children after its adapter is set. A tap on the row's header
 * or on any goods item starts IndentDetailsActivity with the order id under the "id" extra and a
 * left-slide transition. The context must be an Activity, because the click handlers cast it to
 * one.
 */
package cn.syveza.winnerc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.IndentDetailsActivity;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class IndentAdapter extends BaseAdapter {

	private Context context;
	private List<MessageEntity> list = new ArrayList<MessageEntity>();
	/**
	 * Parallel to list: entry i holds the goods of order i.
	 */
	private List<List<MessageEntity>> goodsLists = new ArrayList<List<MessageEntity>>();
	private IndentListViewAdapter adapter = null;
	/**
	 * Holds the goods list of the row bound most recently. getView reassigns it before reading, so
	 * it holds nothing between calls.
	 */
	private List<MessageEntity> goods = new ArrayList<MessageEntity>();

	/**
	 * goodsLists must hold one goods list per entry of list, at the same index; getView reads
	 * goodsLists.get(position) for every row.
	 */
	public IndentAdapter(Context context, List<MessageEntity> list, List<List<MessageEntity>> goodsLists) {
		this.context = context;
		this.list = list;
		this.goodsLists = goodsLists;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		final ViewHolder holder;

		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.indent_item, null);

			holder = new ViewHolder();
			holder.indent_item_shop = (TextView) itemView.findViewById(R.id.indent_item_shop);
			holder.indent_item_paid_money = (TextView) itemView.findViewById(R.id.indent_item_paid_money);
			holder.indent_item_layout = (LinearLayout) itemView.findViewById(R.id.indent_item_layout);
			holder.indent_item_listview = (ListView) itemView.findViewById(R.id.indent_item_listview);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		goods = goodsLists.get(position);

		holder.indent_item_shop.setText(list.get(position).getName());
		// The count comes from the size of the goods list, not from the order entity. An order
		// with three goods and money 59.9 shows 3 as the goods count and 59.9 as the total.
		holder.indent_item_paid_money.setText("共" + goods.size() + "件商品，合计：￥" + list.get(position).getMoney());
		// A new inner adapter is made on every bind, so a recycled row always shows the goods of
		// its current position.
		adapter = new IndentListViewAdapter(context, goods);
		holder.indent_item_listview.setAdapter(adapter);
		/*
		 * 解決只显示一行的情况 将子项的布局在 ListView 中的高度计算出来之后在作指定
		 */
		SystemUtil.setHeightBasedOnChildren(holder.indent_item_listview);

		// position is final, so the handler opens the order this row showed when it was bound.
		holder.indent_item_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(context, IndentDetailsActivity.class);
				i.putExtra("id", list.get(position).getId());
				context.startActivity(i);
				((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				
			}
		});
		
		// Uses the outer position and ignores goodsPosition, so tapping any goods row opens the whole
		// order, the same as tapping the header.
		holder.indent_item_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int goodsPosition, long id) {
				
				Intent i = new Intent(context, IndentDetailsActivity.class);
				i.putExtra("id", list.get(position).getId());
				context.startActivity(i);
				((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				
			}
			
		});

		return itemView;

	}

	public class ViewHolder {
		public TextView indent_item_shop;

		public LinearLayout indent_item_layout;
		public TextView indent_item_status;
		public TextView indent_item_paid_money;

		public ListView indent_item_listview;

	}

}
