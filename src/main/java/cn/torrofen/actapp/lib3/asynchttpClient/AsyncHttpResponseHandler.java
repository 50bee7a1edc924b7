package cn.torrofen.actapp.lib3.asynchttpClient;

/** The served loopj class under the package the app's files import. */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
