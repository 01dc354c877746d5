/*
 * Callbacks for picker dialogs; PickDialog calls only onListItemClick, passing the row position.
 */
package cn.syveza.view;

public interface PickDialogListener {
	public void onLeftBtnClick();
	public void onRightBtnClick();
	public void onCancel();
	public void onListItemClick(int position);
	public void onListItemLongClick(int position,String TypeWenzi);
}
