/*
 * Gives subclasses a protected myview field; nothing here sets or reads it.
 */
package cn.torrofen.actapp.Fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类，myview为onCreateView中加载的根布局
 *
 */
public class MyBaseFragment extends Fragment {
	protected View myview;
}
