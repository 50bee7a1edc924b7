/*
 * Shows a pull-to-refresh list of word entries fetched by POST from Http_post.chaxun_xiangjie_url,
 * filtered by two selections held in OG and RP, each picked from its own drop-down PopupWindow.
 * onStart logs in again with credentials saved in the "login" SharedPreferences and writes the
 * returned token back there. Every list request reads that token back, so list calls rely on an
 * earlier login write. Pull-down or any filter change resets num to 1 and calls getDate, whose
 * response rebuilds the adapter over the shared list. Pull-up increments num and requests the next
 * page, and onHiddenChanged calls cxbh to reload og_list, which backs the OG popup.
 */
package cn.torrofen.actapp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.Adapter.DancixiangjieAdapter;
import cn.torrofen.actapp.Adapter.Og_lvAdapter;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.control.LoginActivity;
import cn.torrofen.actapp.lib3.PullToRefresh.PullToRefreshBase;
import cn.torrofen.actapp.lib3.PullToRefresh.PullToRefreshListView;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.model.oginfo;
import cn.torrofen.actapp.model.xiangjieinfo;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the two filter headers, all and Rp, share onClick, which
 * toggles their popups.
 */
public class DancixiangjieFragment extends MyBaseFragment implements
		View.OnClickListener {
	private PullToRefreshListView pullToRefresh;
	private RelativeLayout all;
	private RelativeLayout Rp;
	private PopupWindow popupWindow_all;
	private PopupWindow popupWindow_rp;
	private TextView top_center;
	private ImageView top_left_im;
	private TextView top_right_tv;
	private TextView rp1, rp2, rp3, rp4, rp5, rp6;
	private TextView left_tv, right_tv;
	/**
	 * Page number sent with the next request; it is reset to 1 on pull-down or a filter change and
	 * incremented on pull-up.
	 */
	private int num = 1;
	private DancixiangjieAdapter adapter;
	private Og_lvAdapter ogadapter;
	public int id;
	/**
	 * Question number strings from the last cxbh response, reordered there by length.
	 */
	private ArrayList<String> stbh = new ArrayList<String>();
	/**
	 * Current question filter, sent as questionNum; the popup's first row restores this default
	 * and other rows set the label text of the tapped row.
	 */
	private String OG = "allQuestionNum";
	/**
	 * Current passage filter, sent as questionPassage; the RP popup sets it to this default or to
	 * one of the four "Reading Passage" labels.
	 */
	private String RP = "allArticleNum";
	private ListView mListView;
	/**
	 * Entries parsed by xiangjie are appended here, and each response builds a fresh adapter over
	 * this same list.
	 */
	ArrayList<xiangjieinfo> list=new ArrayList<xiangjieinfo>();
	/**
	 * Rows of the OG popup's list; cxbh clears and refills it, and ogadapter is built over it.
	 */
	ArrayList<oginfo> og_list = new ArrayList<oginfo>(); 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myview = inflater.inflate(R.layout.dancijiexi, container, false);
		top_center = (TextView) myview.findViewById(R.id.top_tv);
		top_right_tv = (TextView) myview.findViewById(R.id.top_tijiao_tv);
		top_right_tv.setVisibility(View.GONE);
		pullToRefresh = (PullToRefreshListView) myview.findViewById(R.id.pullToRefresh);
		mListView=pullToRefresh.getRefreshableView();
		// The first adapter wraps the still-empty list; the response to the getDate call below
		// replaces it.
		adapter=new DancixiangjieAdapter(getActivity().getApplicationContext(),list,pullToRefresh);
		mListView.setAdapter(adapter);
		all = (RelativeLayout) myview.findViewById(R.id.dancijiexi_all);
		Rp = (RelativeLayout) myview.findViewById(R.id.dancijiexi_RP);
		left_tv = (TextView) myview.findViewById(R.id.left_tv);
		right_tv = (TextView) myview.findViewById(R.id.right_tv);

		all.setOnClickListener(this);
		Rp.setOnClickListener(this);
		// The first fetch uses page 1 and the default filters; the PullToRefresh listener is
		// attached only after this request has been sent.
		getDate(OG, RP);

		pullToRefresh.setFocusable(true);
		// Shows the refresh indicator at once; it stays until a response callback calls
		// onRefreshComplete.
		pullToRefresh.setRefreshing(true);
		// Mode.BOTH enables both pull directions, which OnRefreshListener2 routes to its two
		// separate callbacks.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						num = 1;
						getDate(OG, RP);
						// getDate only sends the request, so these two adapter calls run with list
						// as it is before the response arrives.
						adapter.addDataList(list, true);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The position is taken before the page request so the selection can be
						// moved to the row just below it afterwards.
						int firstVisiblePosition = mListView.getFirstVisiblePosition();
						// After the first page num goes from 1 to 2, so getDateLoad sends page
						// "2"; the next pull-up sends "3".
						num++;
						getDateLoad(OG, RP,num);
						adapter.notifyDataSetChanged();
						mListView.setSelection(firstVisiblePosition+1);
					}
				});
		top_left_im = (ImageView) myview.findViewById(R.id.top_back_im);
		top_left_im.setVisibility(View.GONE);
		top_center.setText("单词详解");
		
		initPopuptWindowall();
		initPopuptWindowrp();
		return myview;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The hidden flag is not checked, so cxbh runs both when the fragment is hidden and when
		// it is shown again.
		cxbh();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs in on every start, so the token in the "login" preferences is refreshed before
		// later list requests read it.
		login();
		LogUtils.i("dancionStart");
	}


	/**
	 * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating,
	 * which rounds to the nearest pixel: 120 dp at density 2.0 gives 240.5, which becomes 240, and
	 * at density 1.5 it gives 180.5, which becomes 180.
	 */
	public int Dp2Px(Context context,float dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
		
	}
	/**
	 * Sets the list height to the item count times one fixed row height in dp plus the divider,
	 * without measuring the rows: 3 items at 120 dp, density 2.0 and a 1 px divider give 3 × 241 =
	 * 723 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, int height) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter there is nothing to count, and the layout is left as it is.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			totalHeight += (Dp2Px(getActivity().getApplicationContext(), height) + listView.getDividerHeight());
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Picks the login request by the stored loginType: "0" and "4" both use the phone and password
	 * path, and any other value, including the empty default, uses the third-party fields.
	 */
	private void login() {
		SharedPreferences sq = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		String type=sq.getString("loginType", "");
		String sftype=sq.getString("sftype", "");
		String userphone=sq.getString("phoneNum", "");
		String userpwd=sq.getString("pwd_s", "");
		String uidsf=sq.getString("uidsf", "");
		String ncsf=sq.getString("screen_name", "");
		String imsf=sq.getString("profile_image_url", "");
		if (type.equals("0")) {
			login_0(userphone, userpwd);
		} else if(type.equals("4")){
			login_0(userphone, userpwd);
		}else {
			login_1(sftype,uidsf,ncsf,imsf);
		}
	}

	/**
	 * Posts the third-party identity fields and, on success, saves token, uid, user_head_img,
	 * nicheng and phoneNum under the "login" preferences; loginType is read but not saved.
	 */
	private void login_1(String type,String uid,String name,String uhead) {
		LogUtils.i(name);
		RequestParams params = new RequestParams();
		params.put("loginType",type);
		params.put("uid",uid);
		params.put("nickname", name);
		params.put("user_head_img", uhead);
		SharedPreferences sp = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		Http_post.client.post(Http_post.login_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// the response carries the login token, so it is not logged
						LogUtils.i("danci" + statusCode);
						try {
							// code and message are read only so that a missing key throws; the
							// exception skips the save below.
							response.getString("code");
							response.getString("message");
							String result = response.getString("result");
							// Each value is committed as soon as it is read, so if a later key is
							// missing and JSONObject.getString throws, the keys before it stay
							// saved.
							if (result != null) {
								JSONObject jse = new JSONObject(result);
								String token = jse.getString("token");
								editor.putString("token", token).commit();
								String uid = jse.getString("uid");
								editor.putString("uid", uid).commit();
								String user_head_img = jse
										.getString("user_head_img");
								editor.putString("user_head_img",user_head_img).commit();
								String nicheng = jse.getString("nickName");
								editor.putString("nicheng", nicheng).commit();
								String phoneNum = jse.getString("phoneNum");
								editor.putString("phoneNum", phoneNum).commit();
								jse.getString("loginType");

							}
						} catch (Exception e) {
							return;
						} finally {
							// The finally block runs even after the return in catch, so pending
							// edits are always committed.
							editor.commit();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Always sends loginType "0", even when the stored type was "4", and saves the password it was
	 * given back under pwd_s on success.
	 */
	private void login_0(String phonenum, String password) {
		RequestParams params = new RequestParams();
		params.put("loginType", "0");
		params.put("phonenum", phonenum);
		params.put("password", password);
		SharedPreferences sp = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		Http_post.client.post(Http_post.login_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// the response carries the login token, so it is not logged
						LogUtils.i("danci" + statusCode);
						try {
							response.getString("code");
							response.getString("message");
							String result = response.getString("result");
							if (result != null) {
								// All fields are read before any is written, so a missing field
								// throws before anything is saved, unlike login_1, which saves
								// field by field.
								JSONObject jse = new JSONObject(result);
								String token = jse.getString("token");
								String uid = jse.getString("uid");
								String user_head_img = jse
										.getString("user_head_img");
								String nicheng = jse.getString("nickName");
								String phoneNum = jse.getString("phoneNum");
								String loginType = jse.getString("loginType");
								editor.putString("token", token).commit();
								editor.putString("uid", uid).commit();
								editor.putString("user_head_img",user_head_img).commit();
								editor.putString("nicheng", nicheng).commit();
								editor.putString("phoneNum", phoneNum).commit();
								editor.putString("loginType", loginType)
										.commit();
								editor.putString("pwd_s", password).commit();
							}
						} catch (Exception e) {
							return;
						} finally {
							editor.commit();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}


	/**
	 * Reads the token saved by login and requests the given page; num 3 is sent as the string "3".
	 */
	private void getDateLoad(String questionNum, String questionPassage, int num) {
		SharedPreferences sq = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		// Without a saved login the token is null.
		String token_s = sq.getString("token", null);
		xiangjie(token_s, questionNum, questionPassage, num+"");
	}
	/**
	 * Same as getDateLoad but always requests page "1".
	 */
	private void getDate(String questionNum, String questionPassage) {
		SharedPreferences sq = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		String token_s = sq.getString("token", null);
		xiangjie(token_s, questionNum, questionPassage, "1");
	}
	/**
	 * Sends the same request as xiangjie, but each parsed entry is passed to adapter.addData with
	 * biaoji set to 0 instead of being appended to list, and a code of "0" shows the server
	 * message as a toast.
	 */
	private void xiangjieload(String token, String questionNum,String questionPassage,String page) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("questionNum", questionNum);
		params.put("questionPassage", questionPassage);
		params.put("page", page);
		Http_post.client.post(Http_post.chaxun_xiangjie_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The callback can arrive after the fragment has detached; without an
						// activity there is no context for the toast.
						if (getActivity() == null) return;
						LogUtils.i("danci:" + response.toString());
						try {
							String code = response.getString("code");
							String message = response.getString("message");
							// A code of "0" ends the refresh and shows the message, but parsing
							// goes on; if result is then missing, getString throws into catch.
							if (code.equals("0")) {
								pullToRefresh.onRefreshComplete();
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

							}
							String result = response.getString("result");
							JSONObject jso = new JSONObject(result);
							jso.getString("pageCount");
							JSONArray wordInfos = jso.getJSONArray("wordInfos");
							for (int i = 0; i < wordInfos.length(); i++) {
								xiangjieinfo info = new xiangjieinfo();
								JSONObject jsa = wordInfos.getJSONObject(i);
								String name = jsa.getString("word");
								info.setName(name);
								String english = jsa.getString("wordEnglish");
								info.setEnglish(english);
								String chinese = jsa.getString("wordChinese");
								info.setChinese(chinese);
								String liju = jsa.getString("wordExample");
								info.setLiju_tv(liju);
								info.setBiaoji(0);
								adapter.addData(info,false);
							}

						} catch (Exception e) {

							return;
						} finally {
							// Stops the refresh indicator whether parsing succeeded or threw.
							pullToRefresh.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						pullToRefresh.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Posts the filters and page, appends every entry in result.wordInfos to list, then in finally
	 * attaches a new adapter over list so the view shows all of its contents.
	 */
	private void xiangjie(String token, String questionNum,String questionPassage,String page) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("questionNum", questionNum);
		params.put("questionPassage", questionPassage);
		params.put("page", page);
		LogUtils.i("danci::" + page);

		Http_post.client.post(Http_post.chaxun_xiangjie_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Returning here comes before the try, so the finally block that needs
						// getActivity() is skipped when the fragment is detached.
						if (getActivity() == null) return;
						LogUtils.i("danci:" + response.toString());
						try {
							String code = response.getString("code");
							String message = response.getString("message");
							if (code.equals("0")) {
								pullToRefresh.onRefreshComplete();
								// With code "0" and this exact message text, opens LoginActivity;
								// other code-"0" messages only end the refresh.
								if (message.equals("登陆过时")) {
									Intent intent=new Intent(getActivity(), LoginActivity.class);
									startActivity(intent);
								}

							}
							String result = response.getString("result");
							JSONObject jso = new JSONObject(result);
							// pageCount is read only so that a missing key throws; its value is
							// not used.
							jso.getString("pageCount");
							JSONArray wordInfos = jso.getJSONArray("wordInfos");
							for (int i = 0; i < wordInfos.length(); i++) {
								xiangjieinfo info = new xiangjieinfo();
								JSONObject jsa = wordInfos.getJSONObject(i);
								String name = jsa.getString("word");
								info.setName(name);
								String english = jsa.getString("wordEnglish");
								info.setEnglish(english);
								String chinese = jsa.getString("wordChinese");
								info.setChinese(chinese);
								String liju = jsa.getString("wordExample");
								info.setLiju_tv(liju);
								// Appends to the shared list; this method does not clear it first.
								list.add(info);
							}

						} catch (Exception e) {
							return;
						} finally {
							// The finally block runs even after the return in catch, so the
							// adapter is rebuilt over list on both paths.
							adapter=new DancixiangjieAdapter(getActivity().getApplicationContext(),list,pullToRefresh);
							mListView.setAdapter(adapter);
							// Waits 200 ms on the callback's thread before ending the refresh.
							SystemClock.sleep(200);
							pullToRefresh.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						pullToRefresh.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dancijiexi_all:
			// Each tap on a header toggles its popup: a showing popup is dismissed, otherwise it
			// opens directly below the header.
			if (popupWindow_all != null && popupWindow_all.isShowing()) {
				popupWindow_all.dismiss();
			} else if (popupWindow_all != null) {
				popupWindow_all.showAsDropDown(all, 0, 0);
			}

			break;
		case R.id.dancijiexi_RP:

			if (popupWindow_rp != null && popupWindow_rp.isShowing()) {
				popupWindow_rp.dismiss();
			} else if (popupWindow_rp != null) {
				popupWindow_rp.showAsDropDown(Rp, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭浮动窗口
	 * 
	 * @param popupWindow
	 */
	private void closePop(PopupWindow popupWindow) {
		// Does nothing for a null or hidden popup, so callers can close without checking.
		if (popupWindow == null) {
			return;
		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Builds the passage popup from R.layout.pupwindow with five rows. Each row shows only its own
	 * check image, sets RP, writes the label into right_tv, closes the popup and requests page 1
	 * with the new filter.
	 */
	protected void initPopuptWindowrp() {
		View popview_rp = getActivity().getLayoutInflater().inflate(
				R.layout.pupwindow, null);
		popupWindow_rp = new PopupWindow(popview_rp, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup receives key and touch focus while shown.
		popupWindow_rp.setFocusable(true);
		RelativeLayout all = (RelativeLayout) popview_rp
				.findViewById(R.id.all_ll);
		RelativeLayout rp_1 = (RelativeLayout) popview_rp
				.findViewById(R.id.RP_I_ll);
		RelativeLayout rp_2 = (RelativeLayout) popview_rp
				.findViewById(R.id.RP_II_ll);
		RelativeLayout rp_3 = (RelativeLayout) popview_rp
				.findViewById(R.id.RP_III_ll);
		RelativeLayout rp_4 = (RelativeLayout) popview_rp
				.findViewById(R.id.RP_IV_ll);
		final ImageView all_im = (ImageView) popview_rp
				.findViewById(R.id.all_im);
		final ImageView rp_1_im = (ImageView) popview_rp
				.findViewById(R.id.Rp_1_im);
		final ImageView rp_2_im = (ImageView) popview_rp
				.findViewById(R.id.Rp_2_im);
		final ImageView rp_3_im = (ImageView) popview_rp
				.findViewById(R.id.Rp_3_im);
		final ImageView rp_4_im = (ImageView) popview_rp
				.findViewById(R.id.Rp_4_im);
		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				all_im.setVisibility(View.VISIBLE);
				rp_1_im.setVisibility(View.GONE);
				rp_2_im.setVisibility(View.GONE);
				rp_3_im.setVisibility(View.GONE);
				rp_4_im.setVisibility(View.GONE);
				RP = "allArticleNum";
				right_tv.setText("所有文章");
				closePop(popupWindow_rp);
				if (RP.equals("allArticleNum")) {
					num = 1;
					// Passes the literal value, which equals the RP just assigned.
					getDate(OG, "allArticleNum");
					adapter.addDataList(list, true);
					adapter.notifyDataSetChanged();
				}
			}
		});

		rp_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				all_im.setVisibility(View.GONE);
				rp_1_im.setVisibility(View.VISIBLE);
				rp_2_im.setVisibility(View.GONE);
				rp_3_im.setVisibility(View.GONE);
				rp_4_im.setVisibility(View.GONE);

				// The same text is sent to the server as questionPassage and shown in right_tv.
				RP = "Reading Passage Ⅰ";
				right_tv.setText(RP);
				closePop(popupWindow_rp);
				if (!RP.equals("allArticleNum")) {
					num = 1;
					getDate(OG, RP);
					adapter.addDataList(list, true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		rp_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				all_im.setVisibility(View.GONE);
				rp_1_im.setVisibility(View.GONE);
				rp_2_im.setVisibility(View.VISIBLE);
				rp_3_im.setVisibility(View.GONE);
				rp_4_im.setVisibility(View.GONE);

				RP = "Reading Passage Ⅱ";
				right_tv.setText(RP);
				closePop(popupWindow_rp);
				if (!RP.equals("allArticleNum")) {
					num = 1;
					getDate(OG, RP);
					adapter.addDataList(list, true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		rp_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				all_im.setVisibility(View.GONE);
				rp_1_im.setVisibility(View.GONE);
				rp_2_im.setVisibility(View.GONE);
				rp_3_im.setVisibility(View.VISIBLE);
				rp_4_im.setVisibility(View.GONE);

				RP = "Reading Passage Ⅲ";
				right_tv.setText(RP);
				closePop(popupWindow_rp);
				if (!RP.equals("allArticleNum")) {
					num = 1;
					getDate(OG, RP);
					adapter.addDataList(list, true);
					adapter.notifyDataSetChanged();
				}

			}
		});
		rp_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				all_im.setVisibility(View.GONE);
				rp_1_im.setVisibility(View.GONE);
				rp_2_im.setVisibility(View.GONE);
				rp_3_im.setVisibility(View.GONE);
				rp_4_im.setVisibility(View.VISIBLE);

				RP = "Reading Passage Ⅳ";
				right_tv.setText(RP);
				closePop(popupWindow_rp);
				if (!RP.equals("allArticleNum")) {
					num = 1;
					getDate(OG, RP);
					adapter.addDataList(list, true);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Any touch that reaches the popup's root view dismisses it; returning false leaves the
		// event unconsumed.
		popview_rp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow_rp != null && popupWindow_rp.isShowing()) {
					popupWindow_rp.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Builds the question popup from R.layout.pupwindow_rp: an "all" row and og_lv, a list of
	 * question numbers from og_list. ogadapter.biaoji holds the selected row position, or -1 when
	 * "all" is chosen.
	 */
	protected void initPopuptWindowall() {
		View popview_all = getActivity().getLayoutInflater().inflate(
				R.layout.pupwindow_rp, null);
		popupWindow_all = new PopupWindow(popview_all,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow_all.setFocusable(true);
		RelativeLayout all = (RelativeLayout) popview_all
				.findViewById(R.id.all_ll);
		final ImageView all_im = (ImageView) popview_all
				.findViewById(R.id.all_im);
		final ListView og_lv = (ListView) popview_all.findViewById(R.id.og_lv);
		ogadapter = new Og_lvAdapter(getActivity(), og_list, og_lv);
		og_lv.setAdapter(ogadapter);
		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				all_im.setVisibility(View.VISIBLE);
				// -1 marks the "all" row as chosen; item clicks store the tapped position instead.
				ogadapter.biaoji = -1;
				OG = "allQuestionNum";
				left_tv.setText("所有试题");
				closePop(popupWindow_all);
				if (OG.equals("allQuestionNum")) {
					num = 1;
					getDate(OG, RP);
					adapter.addDataList(list, true);
					adapter.notifyDataSetChanged();
					// Resizes og_lv to 120 dp per row plus dividers, using og_list as it is at
					// this moment.
					setListViewHeightBasedOnChildren(og_lv, 120);
				}

			}
		});

		og_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

				all_im.setVisibility(View.GONE);

				TextView og = (TextView) v.findViewById(R.id.OG_tv);
				ImageView view = (ImageView) v.findViewById(R.id.OG_im);

				// notifyDataSetChanged redraws the rows so ogadapter can reflect the new biaoji
				// position.
				ogadapter.biaoji = position;
				ogadapter.notifyDataSetChanged();

				// The filter is the tapped row's displayed text, so the question number shown is
				// exactly what the request sends.
				OG = og.getText().toString();
				left_tv.setText(OG);
				closePop(popupWindow_all);
				// Refetches page 1 unless the label equals the default value itself.
				if (!OG.equals("allQuestionNum")) {
					num = 1;
					getDate(OG, RP);
					adapter.addDataList(list, true);
					adapter.notifyDataSetChanged();
				}
			}
		});

		popview_all.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow_all != null && popupWindow_all.isShowing()) {
					popupWindow_all.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Requests the question numbers, adding the token only when one is saved, and rebuilds og_list
	 * and stbh from result.questionNums.
	 */
	private void cxbh() {
		SharedPreferences sq = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		String token = sq.getString("token", null);
		RequestParams params = new RequestParams();
		if (token != null) {
			params.put("token", token);
		}
		Http_post.client.post(Http_post.chaxun_st_bianhao_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("dancibh:" + response);
						try {
							response.getString("message");
							String result = response.getString("result");
							LogUtils.i(result);
							// An empty result leaves og_list and stbh untouched; any parsing
							// exception is swallowed, possibly after the lists were partly
							// refilled.
							if (!result.equals("")) {
								JSONObject json=new JSONObject(result);
								 JSONArray questionNums=json.getJSONArray("questionNums");
								 // Both lists are cleared before refilling so that repeated calls,
								 // once per hide or show, do not pile up duplicates.
								 og_list.clear();
								 stbh.clear();
								 int maxLength = 0;
								 for(int i=0;i<questionNums.length();i++){
									 oginfo og = new oginfo();
									 // After the clear, inserting at index i is the same as
									 // appending, so stbh and og_list keep the server order in
									 // step.
									 stbh.add(i, questionNums.getString(i));
									 og.setOg(stbh.get(i));
									 og_list.add(og);
									 int sttnub = stbh.get(i).length();
									 if(sttnub > maxLength){
										 maxLength = sttnub;
									 }
								 }
								 // sort the question numbers by length
								 ArrayList<String> sorted = new ArrayList<String>();
								 // Orders stbh by length by scanning lengths 0 through maxLength,
								 // keeping server order among equal lengths: ["12","3","101","45"]
								 // becomes ["3","12","45","101"]. og_list keeps the server order.
								 for(int i=0;i<maxLength+1;i++){
									 for(String n : stbh){
										 if(n.length() == i){
											 sorted.add(n);
											 LogUtils.e("s="+n);
										 }
									 }
								 }
								 stbh.clear();
								 stbh.addAll(sorted);
								 sorted.clear();
							} 
							LogUtils.i("bianhao:" + og_list.toString());
							// code is read last, only to check that it is present; a missing key
							// throws into the empty catch.
							response.getString("code");
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so each visible period
		// is recorded as one page view.
		MobclickAgent.onPageStart("DancixiangjieFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DancixiangjieFragment");
	}
}
