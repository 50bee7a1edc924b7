package cn.torrofen.actapp.lib3.asynchttpClient;

/** The served loopj class under the package the app's files import. */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
