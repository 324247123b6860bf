/*
 * Shows the detail screen for one short review with photos. On create it fetches the post by the
 * "qpid" extra and the location in MainActivity, and the JSON reply reaches the main-thread
 * handler as message 1, which fills the banner, shop info, comment text and like toggle, and wires
 * each click listener to the parsed bean. Liking, unliking, commenting and deleting each call the
 * server through NetUtils and route the reply to their own Handler, which acts only on code "100".
 * After the detail loads, startDanmu fetches the post's comments and cycles them through
 * llContainer as bubbles until onDestroy stops the loop.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.NVideoImageAdapter;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.DanmuBean;
import com.lanterix.qst.qianping.bean.XiangQingBean;
import com.lanterix.qst.qianping.mvp.View.fragment.ItemListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.view.CircleImageView;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.BroadCastReceiverActionUtils;
import com.lanterix.qst.qianping.utils.FrescoImageLoader;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SYphotoInfoActivity extends AppCompatActivity {
	/**
	 * Broadcast action sent through the application context after the server confirms a delete
	 * with code "100", just after this screen finishes.
	 */
	public static final String action = "qp.boradcast.fabu";
	/**
	 * Public and nullable: it is set when the comment input is shown, and the cancel callback in
	 * showPopupComment resets it to null after dismissing.
	 */
	public PopupWindow popupWindow;
	private ItemListDialogFragment itemListDialogFragment;
	private Item_fenxiang_ListDialogFragment item_fenxiang_listDialogFragment;
	private ImageView btn_pinglun;
	private ImageView tx_pinglun;
	private Banner banner;
	private LinearLayout ll_continer;
	private TextView tv_lunbo_distance;
	private TextView tv_lunbo_shopname;
	private TextView tv_lunbo_comment;
	private TextView renjun;
	private ToggleButton lunbo_xin;//点赞按钮
	private TextView lunbo_address;
	private CircleImageView shop_touxiang;
	private RelativeLayout new_shop_recy;
	/**
	 * Static, so the value outlives this activity and is shared across instances; it is set from
	 * the loaded isStar value and again by handler4 (1) and handler5 (0) when the server accepts a
	 * like or unlike.
	 */
	public static int dianzan_state = 0;
	private TextView tv_sc_count;//店铺收藏量
	private TextView tv_starcount;//点赞数量
	private LinearLayout llContainer;
	/**
	 * Created in handler1 with capacity equal to the number of loaded comments; obtainTextView
	 * reads it, so it must exist before handler2 first runs.
	 */
	private Pools.SimplePool<TextView> textViewPool;
	private TextView tv_qp_share;
	private ImageView share_delete;
	private RelativeLayout root_view;
	/**
	 * Both danmu handlers are created inside startDanmu, so they stay null until the detail has
	 * loaded; onDestroy checks for null for that reason.
	 */
	private Handler handler1;
	private Handler handler2;
	/**
	 * Position in the danmu list of the next bubble to show; it wraps to 0 after the last comment.
	 */
	private int index = 0;
	private ImageView imageView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on, lets the layout extend under the status bar and makes that bar
		// transparent, so the photo banner fills the top of the screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		setContentView(R.layout.fragment_main_tupian);
		btn_pinglun = (ImageView) findViewById(R.id.new_zhijie_pinglun);
		tx_pinglun = (ImageView) findViewById(R.id.new_pinglun);
		banner = (Banner) findViewById(R.id.lunbo);
		tv_qp_share = (TextView) findViewById(R.id.tv_qp_share);
		share_delete = (ImageView) findViewById(R.id.shdpare_delete);
		tv_lunbo_comment = (TextView) findViewById(R.id.tv_lunbo_comment);
		// ll_continer and llContainer (bound further down) both look up R.id.ll_container, so they
		// refer to the same view; the danmu code uses llContainer.
		ll_continer = (LinearLayout) findViewById(R.id.ll_container);
		tv_lunbo_distance = (TextView) findViewById(R.id.tv_lunbo_distance);
		tv_lunbo_shopname = (TextView) findViewById(R.id.tv_lunbo_shopname);
		renjun = (TextView) findViewById(R.id.qp_renjun);
		lunbo_xin = (ToggleButton) findViewById(R.id.lunbo_dianzan_xin);
		lunbo_address = (TextView) findViewById(R.id.tv_shop_address);
		shop_touxiang = (CircleImageView) findViewById(R.id.icon_shop);
		tv_sc_count = (TextView) findViewById(R.id.tv_sc_count);
		tv_starcount = (TextView) findViewById(R.id.tv_starcount);
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		new_shop_recy = (RelativeLayout) findViewById(R.id.new_shop_recy);
		root_view = (RelativeLayout) findViewById(R.id.root_view);
		imageView = (ImageView) findViewById(R.id.imvi_back);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SYphotoInfoActivity.this.finish();
			}
		});
		// Extra defaults to 0; only the value 1 reveals the delete button, so callers that omit it
		// get a screen without delete.
		int share_state = getIntent().getIntExtra("share_state", 0);
		if (share_state == 1) {
			share_delete.setVisibility(View.VISIBLE);
		}
		share_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SYphotoInfoActivity.this);
				alert.setTitle("提示");
				alert.setMessage("确定删除该条浅评么？");
				alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the user confirms with the positive button; the reply
						// comes back to handler as message 3.
						deleteShare((String) SPUtils.get(SYphotoInfoActivity.this, "usertoken", ""), getIntent().getIntExtra("qpid", 0));
					}
				});
				alert.setNegativeButton("否", null);
				alert.create().show();
			}
		});
		// The reply is handled asynchronously; root_view is made visible only once message 1 has
		// been processed, so the screen stays hidden until then.
		get_myqp((String) SPUtils.get(SYphotoInfoActivity.this, "usertoken", ""), getIntent().getIntExtra("qpid", 0), MainActivity.latitude, MainActivity.longitude);
	}

	public void get_myqp(String token, int shallowCommentId, double lat, double lng) {
		// Builds the query by plain concatenation, e.g. id 12 at 30.5, 114.2 gives
		// "shallowCommentId=12&lat=30.5&lng=114.2" appended to ApiUrl.getMoreInfo.
		NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMoreInfo + "shallowCommentId=" + shallowCommentId
				+ "&lat=" + lat + "&lng=" + lng, new NetUtils.MyNetCall() {
			@Override
			public void success(Call call, Response response) throws IOException {
				String json = response.body().string();
				// Passes the raw JSON to handler, which was created on the main thread, so all
				// view updates in message 1 run there rather than in the network callback.
				Message message = new Message();
				message.what = 1;
				message.obj = json;
				handler.sendMessage(message);
			}

			@Override
			public void failed(Call call, IOException e) {
			}
		});
	}

	/**
	 * Created during field initialization on the main thread, so it is bound to the main looper.
	 * It handles two replies: 1 is the post detail from get_myqp, and 3 is the delete result from
	 * deleteShare.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String res = (String) msg.obj;
				Log.e("js", res);
				Gson gson = new Gson();
				// Every listener below is an anonymous class that captures this bean, so clicks
				// read its current values, including the star counts the like toggle changes.
				final XiangQingBean myInfoBean = gson.fromJson(res, XiangQingBean.class);
				tx_pinglun.setOnClickListener(new View.OnClickListener() {//点击
					@Override
					public void onClick(View v) {
						// Stores the post id in the static holder on NVideoImageAdapter before the
						// comment list dialog opens, alongside the id and author passed in the
						// arguments bundle.
						NVideoImageAdapter.qianpingIdBean.setId(myInfoBean.getResult().getId());
						itemListDialogFragment = new ItemListDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("showid", myInfoBean.getResult().getId());
						bundle.putInt("userid", myInfoBean.getResult().getUserId());
						itemListDialogFragment.setArguments(bundle);
						itemListDialogFragment.show(getSupportFragmentManager(), "item_fenxiang_listDialogFragment");
					}
				});
				// Collects the URL of each attached file in server order; the same list feeds both
				// the banner and the share dialog.
				final List<String> mDataList = new ArrayList<>();
				for (int i = 0; i < myInfoBean.getResult().getFileList().size(); i++) {
					mDataList.add(myInfoBean.getResult().getFileList().get(i).getUrl());
				}
				tv_qp_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("type", myInfoBean.getResult().getFileType());
						// Safe to read index 0 at click time because, before any click can happen,
						// an empty list gets one placeholder image added further down.
						bundle.putString("url", mDataList.get(0));
						bundle.putString("content", myInfoBean.getResult().getComment());
						bundle.putInt("shopId", myInfoBean.getResult().getShopId());
						// The cast holds because mDataList was created as an ArrayList.
						bundle.putStringArrayList("FileList", (ArrayList<String>) mDataList);
						item_fenxiang_listDialogFragment.setArguments(bundle);
						item_fenxiang_listDialogFragment.show(getSupportFragmentManager(), "item_fenxiang_listDialogFragment");
					}
				});
				btn_pinglun.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Login is judged here by a non-empty "usertoken"; the like toggle below
						// checks the "isLogin" flag instead.
						if (!SPUtils.get(SYphotoInfoActivity.this, "usertoken", "").equals("")) {
							showPopupComment(myInfoBean.getResult().getId(), myInfoBean.getResult().getUserId());
						} else {
							new LoginPopUtils("您还未登录暂时不能评论", SYphotoInfoActivity.this, getWindow(),SYphotoInfoActivity.this).ShowPopWindow();
						}
					}
				});
				Log.e("e", String.valueOf(mDataList.size() + ""));
				// Gives the banner one fallback image when the post has no files; with this the
				// list always has at least one entry.
				if (mDataList.size() == 0) {
					mDataList.add("http://file.example/2018-11-26/11aad6a5-e700-4224-8640-48e1ebc58242.jpg");
				}
				// Rotates the images every 3000 ms; setImages must come before start so the banner
				// has its data when it begins.
				banner.setDelayTime(3000);
				banner.setImages(mDataList)
						.setImageLoader(new FrescoImageLoader())
						.start();
				Glide.with(SYphotoInfoActivity.this).load(myInfoBean.getResult().getHeadImg()).into(shop_touxiang);
				tv_lunbo_shopname.setText(myInfoBean.getResult().getShopName());
				tv_lunbo_distance.setText(myInfoBean.getResult().getDistance() + "km");
				lunbo_address.setText("" + myInfoBean.getResult().getAddress());
				// The author tag and the comment are joined into one string so that only the tag
				// part can be made clickable.
				String hfStr = "@" + myInfoBean.getResult().getNickname() + ": ";
				String successStr = myInfoBean.getResult().getComment();
				SpannableString spannableString = new SpannableString(hfStr + successStr);
				ClickableSpan clickableSpanhf = new ClickableSpan() {
					@Override
					public void onClick(@NonNull View widget) {
						Intent intent = new Intent(SYphotoInfoActivity.this, OtherInfoActivity.class);
						intent.putExtra("userid", myInfoBean.getResult().getUserId());
						startActivity(intent);
					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						ds.setColor(getResources().getColor(R.color.fujin_sel));
					}
				};
				// The span covers only the tag; for nickname "Li", hfStr is "@Li: " (length 5), so
				// characters 0 to 5 open the author's profile and the comment text stays plain.
				spannableString.setSpan(clickableSpanhf, 0, hfStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_lunbo_comment.setText(spannableString);
				// Without LinkMovementMethod the TextView would not pass touches to the
				// ClickableSpan.
				tv_lunbo_comment.setMovementMethod(LinkMovementMethod.getInstance());
				renjun.setText("¥" + myInfoBean.getResult().getPerCapita() + "/人");
				tv_sc_count.setText("总收藏 " + myInfoBean.getResult().getShopStarCount());
				tv_starcount.setText(myInfoBean.getResult().getStarCount() + "");
				lunbo_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The setChecked calls further down fire this listener too; with no press
						// in progress they return here, so loading the initial state sends no like
						// or unlike request.
						if (!buttonView.isPressed()) {
							//说明收到了隐式点击，下面不再执行----关键
							return;
						}
						if (isChecked) {
							// A not-logged-in user gets the login popup and the toggle is turned
							// back off; that setChecked returns early at the isPressed check, so
							// nothing is sent.
							if (!(boolean) SPUtils.get(SYphotoInfoActivity.this, "isLogin", false)) {
								new LoginPopUtils("您还未登录暂时不能分享", SYphotoInfoActivity.this, getWindow(),SYphotoInfoActivity.this).ShowPopWindow();
								lunbo_xin.setChecked(false);
							} else {
								// The counts are updated locally right away without waiting for
								// the reply; for example a star count of 5 shows 6 and the shop
								// total rises by one as well.
								dianzan((String) SPUtils.get(SYphotoInfoActivity.this, "usertoken", ""), myInfoBean.getResult().getId(), myInfoBean.getResult().getUserId());
								myInfoBean.getResult().setIsStar(1);
								myInfoBean.getResult().setStarCount(myInfoBean.getResult().getStarCount() + 1);
								tv_starcount.setText(String.valueOf(myInfoBean.getResult().getStarCount()));
								myInfoBean.getResult().setShopStarCount(myInfoBean.getResult().getShopStarCount() + 1);
								tv_sc_count.setText("总收藏 " + myInfoBean.getResult().getShopStarCount());

							}
						} else {
							// Mirrors the like branch: sends the unlike request and lowers both
							// the post star count and the shop total by one in the bean and the
							// views.
							quxiaodianzan((String) SPUtils.get(SYphotoInfoActivity.this, "usertoken", ""), myInfoBean.getResult().getId());
							myInfoBean.getResult().setIsStar(0);
							myInfoBean.getResult().setStarCount(myInfoBean.getResult().getStarCount() - 1);
							tv_starcount.setText(String.valueOf(myInfoBean.getResult().getStarCount()));
							myInfoBean.getResult().setShopStarCount(myInfoBean.getResult().getShopStarCount() - 1);
							tv_sc_count.setText("总收藏 " + myInfoBean.getResult().getShopStarCount());

						}
					}

				});
				new_shop_recy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the shop page with the shop id and the distance already known from
						// this detail.
						Intent intent = new Intent(SYphotoInfoActivity.this, NewShopInfoActivity.class);
						intent.putExtra("shopid", myInfoBean.getResult().getShopId());
						intent.putExtra("distance", myInfoBean.getResult().getDistance());
						startActivity(intent);

					}
				});
				// Sets the static dianzan_state and the toggle from the server value; any non-zero
				// isStar counts as liked.
				if (myInfoBean.getResult().getIsStar() == 0) {
					dianzan_state = 0;
					lunbo_xin.setChecked(false);
				} else {
					dianzan_state = 1;
					lunbo_xin.setChecked(true);
				}
				// Danmu starts only after the detail is bound, and it uses the post id from the
				// reply rather than the intent extra.
				startDanmu(myInfoBean.getResult().getId());
				root_view.setVisibility(View.VISIBLE);


			}
			if (msg.what == 3) {
				String res = (String) msg.obj;
				Log.e("js", res);
				Gson gson = new Gson();
				BaseBean baseBean = gson.fromJson(res, BaseBean.class);
				// Only code "100" finishes the screen and sends the broadcast; any other code
				// leaves the screen open with no message shown.
				if (baseBean.getCode().equals("100")) {
					finish();
					Intent intent = new Intent(action);
					getApplicationContext().sendBroadcast(intent);
				}
			}
		}
	};
	/**
	 * Receives the comment-post reply from send_pinglun; on code "100" it shows a success toast
	 * and closes the input popup if it is still set, otherwise it shows a retry toast and leaves
	 * the popup open.
	 */
	Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				String res = (String) msg.obj;
				Log.e("js", res);
				BaseBean baseBean = new Gson().fromJson(res, BaseBean.class);
				if (baseBean.getCode().equals("100")) {
					Toast.makeText(SYphotoInfoActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else {
					Toast.makeText(SYphotoInfoActivity.this, "发表失败请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Receives the like reply from dianzan; on code "100" it records the liked state in the static
	 * field and broadcasts UpdateAction so other screens can refresh.
	 */
	Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				String res = (String) msg.obj;
				Log.e("js", res);
				BaseBean baseBean = new Gson().fromJson(res, BaseBean.class);
				if (baseBean.getCode().equals("100")) {
					dianzan_state = 1;
					Intent intent = new Intent(BroadCastReceiverActionUtils.UpdateAction);
					getApplicationContext().sendBroadcast(intent);
				}
			}
		}
	};
	/**
	 * Counterpart to handler4 for quxiaodianzan: on code "100" it clears the static like state and
	 * broadcasts the same UpdateAction.
	 */
	Handler handler5 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				String res = (String) msg.obj;
				Log.e("js", res);
				BaseBean baseBean = new Gson().fromJson(res, BaseBean.class);
				if (baseBean.getCode().equals("100")) {
					dianzan_state = 0;
					Intent intent = new Intent(BroadCastReceiverActionUtils.UpdateAction);
					getApplicationContext().sendBroadcast(intent);
				}
			}
		}
	};

	@SuppressLint("WrongConstant")
	private void showPopupComment(final int id, final int userid) {
		// Inflated with a null parent because the view becomes the root of a PopupWindow rather
		// than part of this activity's layout.
		View contentView = LayoutInflater.from(this).inflate(R.layout.pinglun_commit, null);
		final MyEditText inputComment = contentView.findViewById(R.id.et_pinglun_item);
		// Lets MyEditText close the popup itself; clearing the field afterwards keeps handler3
		// from dismissing a popup that is already gone.
		inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {
			@Override
			public void onCancelDialog() {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		Button button = contentView.findViewById(R.id.btn_comment_commit);
		// 设置PopupWindow的View
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pinglun_commit_shape));
		popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Anchored to the bottom of the screen; the settings that follow are applied to the live
		// popup by the update call.
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		// The octal literal is zero, so this replaces the shaped background with a fully
		// transparent color.
		ColorDrawable colorDrawable = new ColorDrawable(000000000);
		popupWindow.setBackgroundDrawable(colorDrawable);
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the activity behind the popup to 40% opacity; the dismiss listener below sets it
		// back to 1.0, and it covers every way the popup closes.
		params.alpha = 0.4f;
		getWindow().setAttributes(params);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.update();
		popupInputMethodWindow();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the typed text at click time and sends it with the post id and its author;
				// the popup stays open until handler3 sees success.
				send_pinglun((String) SPUtils.get(SYphotoInfoActivity.this, "usertoken", ""), inputComment.getText().toString(), id, userid);
			}
		});
	}


	/**
	 * 弹出软键盘
	 */
	@SuppressWarnings({"deprecation", "WrongConstant"})
	private void popupInputMethodWindow() {

		// Asks InputMethodManager to toggle the soft keyboard from a separate thread so the
		// keyboard can appear for the popup just shown.
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
				imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}.start();
	}

	public void send_pinglun(String token, String content, int shallowCommentId, int toUserId) {
		// A ConcurrentSkipListMap keeps keys sorted, so parameters are added in the order content,
		// shallowCommentId, toUserId, whatever order they are put in.
		Map<String, String> params = new ConcurrentSkipListMap();
		params.put("content", content);
		params.put("shallowCommentId", shallowCommentId + "");
		params.put("toUserId", toUserId + "");
		NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.sendComment, params, new NetUtils.MyNetCall() {
			@Override
			public void success(Call call, Response response) throws IOException {
				String json = response.body().string();
				Message message = new Message();
				message.what = 2;
				message.obj = json;
				// Message 2 goes to handler3, so the result of posting the comment is shown on the
				// main thread.
				handler3.sendMessage(message);
			}

			@Override
			public void failed(Call call, IOException e) {

			}
		});
	}

	/**
	 * Posts a like for the given post and its author to ApiUrl.isStar; the toggle listener has
	 * already raised the shown counts before this reply arrives in handler4.
	 */
	public void dianzan(String token, int shallowCommentId, int toUserId) {
		Map<String, String> params = new ConcurrentSkipListMap();
		params.put("shallowCommentId", shallowCommentId + "");
		params.put("toUserId", toUserId + "");
		NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isStar, params, new NetUtils.MyNetCall() {
			@Override
			public void success(Call call, Response response) throws IOException {
				String json = response.body().string();
				Message message = new Message();
				message.what = 2;
				message.obj = json;
				handler4.sendMessage(message);
			}

			@Override
			public void failed(Call call, IOException e) {

			}
		});
	}

	/**
	 * Posts an unlike to ApiUrl.isNotStar with only the post id; the reply goes to handler5.
	 */
	public void quxiaodianzan(String token, int shallowCommentId) {
		Map<String, String> params = new ConcurrentSkipListMap();
		params.put("shallowCommentId", shallowCommentId + "");
		NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isNotStar, params, new NetUtils.MyNetCall() {
			@Override
			public void success(Call call, Response response) throws IOException {
				String json = response.body().string();
				Message message = new Message();
				message.what = 2;
				message.obj = json;
				handler5.sendMessage(message);
			}

			@Override
			public void failed(Call call, IOException e) {

			}
		});
	}

	private void startDanmu(int showId) {
		final List<String> comments = new ArrayList<>();
		// New bubbles grow in from scale 0 to 1 while fading in; the animation length is taken
		// from the transition's CHANGING duration so it matches the shifting of the other
		// children.
		LayoutTransition transition = new LayoutTransition();
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);
		// The target is null here because LayoutTransition assigns each appearing child as the
		// target when it runs the animator.
		Animator animIn = ObjectAnimator.ofPropertyValuesHolder((Object) null,
				PropertyValuesHolder.ofFloat("scaleX", 0, 1f),
				scaleY,
				PropertyValuesHolder.ofFloat("alpha", 0, 1f)
		).setDuration(transition.getDuration(LayoutTransition.CHANGING));
		animIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator anim) {
				super.onAnimationStart(anim);
				// The pivot is set when the animation starts, to the child's left edge and
				// measured height, so each bubble grows from its bottom-left corner.
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setPivotX(0);
				view.setPivotY(view.getMeasuredHeight());
			}
		});
		transition.setAnimator(LayoutTransition.APPEARING, animIn);

		// Removed bubbles fade over only 2 ms, so they disappear almost at once while the others
		// move up.
		Animator animTranslationIn = ObjectAnimator.ofFloat(null, "alpha", 0, 1f).setDuration(2);

		transition.setAnimator(LayoutTransition.DISAPPEARING, animTranslationIn);
		//给父容器设置LayoutTransition动画
		llContainer.setLayoutTransition(transition);
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String res = (String) msg.obj;
					// Handles the danmu reply from getDanmu; an empty result returns before the
					// pool and loop are created, so no bubbles are ever shown.
					DanmuBean danmuBean = new Gson().fromJson(res, DanmuBean.class);
					if (danmuBean.getResult().size() == 0) {
						return;
					}
					for (int j = 0; j < danmuBean.getResult().size(); j++) {
						comments.add(danmuBean.getResult().get(j).getContent());
					}
					// The pool is sized to the comment count; for example 4 comments gives a pool
					// of 4.
					textViewPool = new Pools.SimplePool<>(comments.size());
					// Starts the display loop with message 0, which handler2 then re-sends to
					// itself every 1300 ms.
					handler2.sendEmptyMessage(0);
				}

			}
		};
		// Danmu loop: each message adds the comment at index, then schedules itself again after
		// 1300 ms. With 4 comments, index runs 0,1,2,3,0,… until onDestroy. With a single
		// comment, index stays 0 and the same text repeats.
		handler2 = new Handler() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// Removing the oldest child when three are shown, before adding one, keeps at
					// most three bubbles on screen.
					if (llContainer.getChildCount() == 3) {
						llContainer.removeViewAt(0);
					}
				}
				Log.e("index", index + "");
				Log.e("comments.size", comments.size() + "");
				// Guards against an empty list; once data has arrived, index is always below the
				// size, so this holds on each run.
				if (index < comments.size()) {
					TextView comment = obtainTextView();
					comment.setBackgroundDrawable(ContextCompat.getDrawable(SYphotoInfoActivity.this, R.drawable.rect_black));
					comment.getBackground().setAlpha(100);
					comment.setText(comments.get(index));
					llContainer.addView(comment);
					sendEmptyMessageDelayed(0,1300);
				}
				if (index == comments.size() - 1) {
					index = 0;
				} else {
					index++;
				}
			}
		};
		getDanmu(showId);
	}

	private void getDanmu(int showId) {
		// OkHttp runs onResponse on its own background thread, so the body is read there and
		// handed to handler1 for any view work.
		OkHttpClient okHttpClient = new OkHttpClient();
		final Request request = new Request.Builder()
				.url(ApiUrl.danmu + showId)
				.build();
		Log.e("URL", request.toString());
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("onFailure", "请求失败");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Only a successful response with a body is parsed; an unsuccessful one still has
				// its body closed to free the connection, and failures are only logged, leaving
				// the danmu area empty.
				if (response.body() != null && response.isSuccessful()) {
					Log.d("onSuccess", "请求成功");
					String res = response.body().string();
					Log.d("onSuccess", res);
					Message message = new Message();
					message.what = 1;
					message.obj = res;
					handler1.sendMessage(message);

				} else if (response.body() != null) {
					response.body().close();
				}

			}
		});
	}

	private TextView obtainTextView() {
		// Returns a pooled view when the pool has one, otherwise builds a new wrap-content
		// TextView with 10/5 dp padding and white 12 sp text.
		TextView comment = textViewPool.acquire();
		if (comment == null) {
			comment = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			comment.setLayoutParams(lp);
			comment.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
			comment.setTextColor(Color.WHITE);
			comment.setTextSize(12);
		}
		return comment;
	}

	/**
	 * Converts density-independent pixels for the current display; at density 3.0, 10 dp gives 30
	 * px and 5 dp gives 15 px.
	 */
	private int dp2px(float value) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm);
	}

	@Override
	protected void onDestroy() {
		if (handler1 != null) {
			handler1.removeCallbacksAndMessages(null);
		}
		if (handler2 != null) {
			handler2.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Requests the delete with the post id appended to ApiUrl.deleteShare; the reply goes to
	 * handler as message 3, which finishes the screen on success.
	 */
	public void deleteShare(String token, int qpId) {
		NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.deleteShare + qpId, new NetUtils.MyNetCall() {
			@Override
			public void success(Call call, Response response) throws IOException {
				String json = response.body().string();
				Message message = new Message();
				message.what = 3;
				message.obj = json;
				handler.sendMessage(message);
			}

			@Override
			public void failed(Call call, IOException e) {

			}
		});
	}
}
