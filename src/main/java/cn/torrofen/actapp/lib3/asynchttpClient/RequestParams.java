package cn.torrofen.actapp.lib3.asynchttpClient;

/** The served loopj class under the package the app's files import. */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
