/*
 * Shows MessageEntity items as message_item rows with a title, a time, a message text and an
 * image. Unlike the adapters that prefix SystemUtil.host, this one passes the item's URL to
 * ImageLoader as it is and uses the loader's default display options. Only the last row shows a
 * bottom view, and visibility is set on every bind so recycled rows stay correct.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.MessageEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<MessageEntity> list = new ArrayList<MessageEntity>();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MessageAdapter(Context context, List<MessageEntity> list) {
        this.context = context;
        this.list = list;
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
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A row is inflated and its views found once, then cached with setTag; recycled rows reuse
        // the stored holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            holder = new ViewHolder();
            holder.message_item_title = (TextView) convertView.findViewById(R.id.message_item_title);
            holder.message_item_time = (TextView) convertView.findViewById(R.id.message_item_time);
            holder.message_item_message = (TextView) convertView.findViewById(R.id.message_item_message);
            holder.message_item_iv = (ImageView) convertView.findViewById(R.id.message_item_iv);
            holder.message_item_bottom = convertView.findViewById(R.id.message_item_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Only the final position shows message_item_bottom. With 3 items, position 2 shows it and
        // positions 0 and 1 hide it. The else branch is needed because a recycled former last row
        // would otherwise keep it visible.
        if (position == list.size() - 1) {
            holder.message_item_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.message_item_bottom.setVisibility(View.GONE);
        }
        holder.message_item_title.setText(list.get(position).getName());
        holder.message_item_time.setText(list.get(position).getTime());
        holder.message_item_message.setText(list.get(position).getMessage());
        // The URL must be complete, since no host is prepended here.
        imageLoader.displayImage(list.get(position).getUrl(), holder.message_item_iv);
        return convertView;
    }

    public class ViewHolder {
        public TextView message_item_title;
        public TextView message_item_time;
        public TextView message_item_message;
        public ImageView message_item_iv;
        public View message_item_bottom;

    }
}
