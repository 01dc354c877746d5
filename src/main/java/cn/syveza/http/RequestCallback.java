/*
 * Reply callbacks: Login calls finished1 when ret is 0 and finished for any other ret.
 */
package cn.syveza.http;

public interface RequestCallback {
	void finished(Object... args);
	void identifying(int index);
	void finished1(Object... args);
}
