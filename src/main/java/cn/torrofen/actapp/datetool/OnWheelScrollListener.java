package cn.torrofen.actapp.datetool;

/**
 * 滚轮滚动的开始和结束监听
 */
public interface OnWheelScrollListener {

	/** 开始拖动滚轮时回调 */
	void onScrollingStarted(WheelView wheel);

	/** 滚轮停下并对齐到一项后回调 */
	void onScrollingFinished(WheelView wheel);
}
