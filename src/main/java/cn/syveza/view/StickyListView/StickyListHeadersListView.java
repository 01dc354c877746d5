package cn.syveza.view.StickyListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The project's list with sticky section headers. It is the StickyListHeaders library's list;
 * setAdapter also takes the project's own StickyListHeadersAdapter, handed to the library through
 * a small wrapper.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		setAdapter(adapter == null ? null : new AdapterBridge(adapter));
	}

	/**
	 * Presents a project adapter as the library's adapter; every call goes to the project adapter.
	 * It is a BaseAdapter because the library casts its adapter to one to notify it.
	 */
	private static class AdapterBridge extends BaseAdapter implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
		private final StickyListHeadersAdapter mAdapter;

		AdapterBridge(StickyListHeadersAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return mAdapter.getHeaderView(position, convertView, parent);
		}

		@Override
		public long getHeaderId(int position) {
			return mAdapter.getHeaderId(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public void notifyDataSetChanged() {
			((BaseAdapter) mAdapter).notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mAdapter.getView(position, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
