package cn.torrofen.actapp.lib3.asynchttpClient;

/** The served loopj class under the package the app's files import. */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
