/*
 * Callbacks for progress against a total, a base url, and error titles shown either as a dialog or
 * as a toast.
 */
package cn.syveza.updata;

public interface ProgressListener {
	public void onProgress(Object object, int total) ;  
	public void onBaseUrl(String url) ;  
	public void onDialogError(String title) ;
	public void onToastError(String title) ;
}
