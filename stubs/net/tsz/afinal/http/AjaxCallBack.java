// Stand-in for afinal's AjaxCallBack (afinal is not served by a registry): the answer to one
// request, each method called on the main thread (see FinalHttp).
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status of an error answer, 0 when no answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
