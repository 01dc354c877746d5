/*
 * Shows KFCEntity items as kfc_introduce_item rows with a name, a message line and an image loaded
 * from SystemUtil.host plus getIv_url(). Tapping a row's details view opens WebActivity. It passes
 * the item's URL with uid and token query parameters taken from UserInfo, along with a title,
 * share fields and a "from" tag as intent extras. The context has to be an Activity, because the
 * click handler casts it to apply a slide-in transition after starting the screen.
 */
package cn.syveza.winnerc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.WebActivity;
import cn.syveza.winnerc.entity.KFCEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KFCIntroduceAdapter extends BaseAdapter {
    private Context context;
    private List<KFCEntity> list = new ArrayList<KFCEntity>();
    private ImageLoader imageLoader = ImageLoader.getInstance();


    public KFCIntroduceAdapter(Context context, List<KFCEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Both the context and the list are swapped before the redraw, because the context is used for
     * inflating rows and for launching the web screen.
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated and its views looked up only when there is no recycled view; otherwise
        // the holder cached by setTag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kfc_introduce_item, null);
            viewHolder = new ViewHolder();
            viewHolder.kfc_item_name = (TextView) convertView.findViewById(R.id.kfc_item_name);
            viewHolder.kfc_item_discount = (TextView) convertView.findViewById(R.id.kfc_item_discount);
            viewHolder.kfc_item_details = (TextView) convertView.findViewById(R.id.kfc_item_details);
            viewHolder.kfc_item_iv = (ImageView) convertView.findViewById(R.id.kfc_item_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.kfc_item_name.setText(list.get(position).getName());
        viewHolder.kfc_item_discount.setText(list.get(position).getMessage());
        imageLoader.displayImage(SystemUtil.host + list.get(position).getIv_url(),viewHolder.kfc_item_iv, UILApplication.optionsDefault);
        // The listener is set again on each bind so that a recycled row opens the item at its
        // current position.
        viewHolder.kfc_item_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent web = new Intent(context, WebActivity.class);
                // "?uid=" is appended without checking, so getUrl() must not already contain a
                // query string. For example, a URL "p/q" with uid 5 and token t becomes
                // "p/q?uid=5&token=t".
                web.putExtra("url", list.get(position).getUrl()+"?uid="+ UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token);
                web.putExtra("title","去点餐");
                web.putExtra("id",list.get(position).getShare_id());
                web.putExtra("share_title",list.get(position).getShare_title());
                web.putExtra("shareurl",list.get(position).getShare_url());
                web.putExtra("prompt",list.get(position).getShare_message());
                web.putExtra("from","kfc");
                context.startActivity(web);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        public TextView kfc_item_name;
        public TextView kfc_item_discount;
        public TextView kfc_item_details;
        public ImageView kfc_item_iv;
        public ImageView kfc_item_bg;

    }
}
