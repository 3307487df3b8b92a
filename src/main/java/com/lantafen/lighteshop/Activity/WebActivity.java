/*
 * Shows a shop page in a WebView with a title bar, a progress bar, and back, share and close
 * buttons, and exposes the c2cAndroidJs bridge so page script can drive the screen. onCreate reads
 * the urlVal and titleVal extras, wires the views, clients and listeners, then loads the URL.
 * Bridge methods run on a WebView thread rather than the main thread, so most of them post a
 * Message to one of the static Handler subclasses, which reach the activity through a
 * WeakReference and change views on the main thread. Bridge methods that only touch shared
 * preferences, the share fields or the gobacke flag act directly.
 */
package com.lantafen.lighteshop.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.lighteshop.Config.ServerConfig;
import com.lantafen.lighteshop.Config.TagSetting;
import com.lantafen.lighteshop.R;

import java.lang.ref.WeakReference;

public class WebActivity extends Activity{
	private TextView loadtips;//加载进度
	private ImageButton webBack;
	private ImageButton webShare;
	private ImageButton webClose;
	private WebView mainWeb;
	private View webLoadJd;
	private TextView WebTitleTxt;
	private RelativeLayout WebLoad;
	/**
	 * Screen width in pixels, used to scale the webLoadJd bar; it stays 0 unless getStatusHeight
	 * completes its reflective branch.
	 */
	private int windowsWidth=0;
	/**
	 * When false, the back button and the Back key finish the activity instead of stepping back
	 * through WebView history; page script sets it with closeBack and openBack.
	 */
	private boolean gobacke=true;
	private SharedPreferences USER_DATA;
	/**
	 * Both share fields are written by openShare and read by webShareListener; until openShare is
	 * called they are null, and string concatenation then puts "null" into the shared text.
	 */
	private String shareTitle;
	private String shareUrl;
	/**
	 * Each handler is built with the activity and so binds to the main looper, which is why
	 * posting to them moves work onto the UI thread.
	 */
	private final showShare shareHandler =new showShare(this);
	private final MyHandler showLoadHandler =new MyHandler(this);
	private final webViewClean webViewCleanHandler =new webViewClean(this);
	private final showMsg showMsgHandler =new showMsg(this);
	private final changeTitle changeTitleHandler =new changeTitle(this);
	private final WebHandler showWebHandler =new WebHandler(this);
	private final showLoad showWebLoadHandler =new showLoad(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web);
		TagSetting tagSetting=new TagSetting();
		// The preferences file, named by TagSetting, holds USER_NAME, USER_PWD, USER_NICK and
		// USER_LIKE, all read or written by the bridge.
		USER_DATA=getSharedPreferences(tagSetting.returnUserData(),Activity.MODE_PRIVATE);
		findViews();
		setListener();
		Intent intent=getIntent();
		String urlVal=intent.getStringExtra("urlVal");
		String titleVal=intent.getStringExtra("titleVal");
		WebTitleTxt.setText(titleVal);
		// The load comes after findViews so the clients and the bridge are installed before the
		// first page starts.
		mainWeb.loadUrl(urlVal);
		// Called only for its side effect on windowsWidth.
		getStatusHeight(this);
		
		
	}

	private void findViews(){
		loadtips=(TextView) findViewById(R.id.loadtips);
		webLoadJd=findViewById(R.id.webLoadJd);
		WebLoad=(RelativeLayout) findViewById(R.id.WebLoad);
		webBack=(ImageButton) findViewById(R.id.webBack);
		webShare=(ImageButton) findViewById(R.id.webShare);
		webClose=(ImageButton) findViewById(R.id.webClose);
		WebTitleTxt=(TextView) findViewById(R.id.WebTitleTxt);
		mainWeb =(WebView) findViewById(R.id.main_web);
		mainWeb.getSettings().setJavaScriptEnabled(true);// 设置web支持Javascript
		// Cached copies are served even when stale; the menu's clean item clears the cache and
		// reloads.
		mainWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
		mainWeb.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//站外链接在没有c2cAndroidJs的窗口打开，读不到会员数据
				if(!new ServerConfig().isShopUrl(url)){
					// Non-shop URLs open in WebNoTitleActivity with only urlVal; returning true
					// stops this WebView from loading them.
					startActivity(new Intent(WebActivity.this, WebNoTitleActivity.class).putExtra("urlVal", url));
					return true;
				}
				// Shop URLs are loaded explicitly in the same view, so they keep access to
				// c2cAndroidJs.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				WebLoad.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				view.loadData("", "text/html", "UTF-8");//防止访问错误时反复访问错误
				// The dialog's only button closes the activity, so a load error ends this screen.
				errorDialog(getText(R.string.point_out).toString(), getText(R.string.serverError).toString());//访问错误提示
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				WebLoad.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		mainWeb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				loadtips.setText(getText(R.string.loading_tips).toString()+newProgress+"%");
				// At 100 the overlay hides and the bar collapses to width 0; below that the width
				// is windowsWidth*newProgress/100, for example 1080*45/100 = 486 pixels,
				// multiplied first so integer division does not round it to 0.
				if(newProgress==100){
					WebLoad.setVisibility(View.GONE);
					ViewGroup.LayoutParams pp = webLoadJd.getLayoutParams();
					pp.width=0;
					webLoadJd.setLayoutParams(pp);
				}else{
					WebLoad.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams pp = webLoadJd.getLayoutParams();
					pp.width=windowsWidth*newProgress/100;
					webLoadJd.setLayoutParams(pp);
				}
			}
		});
		// Every page shown in this view, including ones loaded by shouldOverrideUrlLoading, can
		// call the androidJs methods under this name.
		mainWeb.addJavascriptInterface(new androidJs(), "c2cAndroidJs");
	}
	/**
	 * Reads the visible display frame and, only when its top is 0, looks up the status-bar
	 * dimension through reflection and then fills windowsWidth from the display metrics; any
	 * exception is printed, and in every case that skips the branch or throws before the
	 * assignment, windowsWidth keeps its value.
	 */
	public void getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		
		if (frame.top == 0) {
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
				activity.getResources().getDimensionPixelSize(resourceId);
				DisplayMetrics dm = new DisplayMetrics();   
				getWindowManager().getDefaultDisplay().getMetrics(dm);  
				windowsWidth=dm.widthPixels;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}
	private void setListener(){
		webBack.setOnClickListener(webBackListener);
		webClose.setOnClickListener(webCloseListener);
		// The empty listener on the loading overlay consumes taps while it is visible.
		WebLoad.setOnClickListener(loadNull);
		webShare.setOnClickListener(webShareListener);
	}
	private View.OnClickListener webShareListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        // The shared text is the title, the share_one string and the URL joined with no
	        // separator.
	        sendIntent.putExtra(Intent.EXTRA_TEXT, shareTitle+getText(R.string.share_one)+shareUrl);
	        sendIntent.setType("text/plain");
	        startActivity(sendIntent);
		}
	};
	private View.OnClickListener loadNull=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//防止内容WEBView吃掉事件
		}
	};
	private View.OnClickListener webBackListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// History is stepped only when it exists and the page has not disabled it with
			// closeBack; otherwise the activity ends.
			if(mainWeb.canGoBack()&&gobacke){
				mainWeb.goBack();
			}else{
				finish();
				onDestroy();
			}
		}
	};
	private View.OnClickListener webCloseListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			onDestroy();
		}
	};
	// 网络错误弹出框
	protected void errorDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setNegativeButton(getText(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						onDestroy();
					}
				});
		builder.create().show();
	}

	// 系统按键触发事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, returning true; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mainWeb.canGoBack()&&gobacke) {
				mainWeb.goBack();
			} else {
				finish();
				onDestroy();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		// Item ids 1 and 3 are the ones matched in onOptionsItemSelected.
		menu.add(1, 1, 1, getText(R.string.menu_clean));
		menu.add(1, 3, 3, getText(R.string.close));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:

			mainWeb.clearCache(true);
			// 强制刷新WebView，不然无法显示出来，如果使用mWebView.goBack()后就不用刷新
			mainWeb.reload();

			// Confirms the cache clear after the reload is requested.
			Toast.makeText(this,
					getText(R.string.clean_success), Toast.LENGTH_SHORT)
					.show();
			return true;

		
		case 3:
			//退出
			finish();
			onDestroy();

			return true;

		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Serves closeWindows: what 1 shows msg.obj as a toast and then finishes the activity; it does
	 * nothing if the activity has been collected.
	 */
	private static class WebHandler extends Handler {
		private final WeakReference<WebActivity> mActivity;

		public WebHandler(WebActivity activity) {
			mActivity = new WeakReference<WebActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebActivity activity = mActivity.get();
			if(activity!=null) {
				switch (msg.what) {
					case 1:
						String tips = msg.obj.toString();
						Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
						activity.finish();
						activity.onDestroy();
						break;
					default:
						//Unknow command
						break;
				}
			}
		}

	}
	/**
	 * Serves changeTitle, setting the title bar text from msg.obj regardless of what.
	 */
	private static class changeTitle extends Handler {
		private final WeakReference<WebActivity> mActivity;

		public changeTitle(WebActivity activity) {
			mActivity = new WeakReference<WebActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebActivity activity = mActivity.get();
			String title = (String) msg.obj;
			activity.WebTitleTxt.setText(title);
		}

	}
	/**
	 * Serves the bridge's showMsg, showing msg.obj as a short toast.
	 */
	private static class showMsg extends Handler {
		private final WeakReference<WebActivity> mActivity;

		public showMsg(WebActivity activity) {
			mActivity = new WeakReference<WebActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebActivity activity = mActivity.get();
			String title = (String) msg.obj;
			Toast.makeText(activity, title, Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Serves cleanHis by clearing WebView history, after which Back has no earlier page and
	 * finishes the activity.
	 */
	private static class webViewClean extends Handler {
		private final WeakReference<WebActivity> mActivity;

		public webViewClean(WebActivity activity) {
			mActivity = new WeakReference<WebActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebActivity activity = mActivity.get();
			activity.mainWeb.clearHistory();
		}

	}
	/**
	 * Serves signShow, whose type arrives as what: 1 shows webLoadJd, 2 hides it, 3 shows the
	 * login error and hides it, and any other value shows a general error and hides it. webLoadJd
	 * is also the bar resized in onProgressChanged.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<WebActivity> mActivity;

		public MyHandler(WebActivity activity) {
			mActivity = new WeakReference<WebActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebActivity activity = mActivity.get();
			if(activity!=null) {
				switch (msg.what) {
					case 2:
						activity.webLoadJd.setVisibility(View.GONE);
						break;
					case 1:
						activity.webLoadJd.setVisibility(View.VISIBLE);
						break;
					case 3:
						Toast.makeText(activity, activity.getText(R.string.my_login_error), Toast.LENGTH_SHORT).show();
						activity.webLoadJd.setVisibility(View.GONE);
						break;
					default:
						Toast.makeText(activity, activity.getText(R.string.home_sing_errorweb), Toast.LENGTH_SHORT).show();
						activity.webLoadJd.setVisibility(View.GONE);
						//Unknow command
						break;
				}
			}
		}

	}
	/**
	 * Serves showLoad and closeLoad: what 1 sets the overlay text from msg.obj and shows the
	 * overlay, what 2 hides it.
	 */
	private static class showLoad extends Handler {
		private final WeakReference<WebActivity> mActivity;

		public showLoad(WebActivity activity) {
			mActivity = new WeakReference<WebActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebActivity activity = mActivity.get();
			switch (msg.what) {
				case 1:
					String tips=msg.obj.toString();
					activity.loadtips.setText(tips);
					activity.WebLoad.setVisibility(View.VISIBLE);
					break;
				case 2:
					activity.WebLoad.setVisibility(View.GONE);
					break;
				default:
					//Unknow command
					break;
			}
		}

	}
	/**
	 * Serves openShare and closeShare: what 1 swaps the back button for the share button, what 2
	 * swaps them back.
	 */
	private static class showShare extends Handler {
		private final WeakReference<WebActivity> mActivity;

		public  showShare(WebActivity activity) {
			mActivity = new WeakReference<WebActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebActivity activity = mActivity.get();
			switch (msg.what) {
				case 1:
					activity.webBack.setVisibility(View.GONE);
					activity.webShare.setVisibility(View.VISIBLE);
					break;
				case 2:
					activity.webBack.setVisibility(View.VISIBLE);
					activity.webShare.setVisibility(View.GONE);
					break;
				default:
					//Unknow command
					break;
			}
		}

	}

	public class androidJs {
		//打开新窗口
		@JavascriptInterface
		public void openNewWindows(String titleVal,String urlVal){
			Intent newWindow = new Intent();
			// Starts another WebActivity on top of this one, with its own title and URL.
			newWindow.setClass(WebActivity.this, WebActivity.class);
			newWindow.putExtra("urlVal",urlVal);
			newWindow.putExtra("titleVal",titleVal);
			startActivity(newWindow);
		}
		//加载进度
		@JavascriptInterface
		public void signShow(int type){
			Message msg = new Message();
			msg.what = type;
			// The page's type value is passed through unchanged as what.
			showLoadHandler.sendMessage(msg);
		}
		//关闭当前网页
		@JavascriptInterface
		public void closeWindows(String tips){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = tips;
			showWebHandler.sendMessage(msg);
		}
		//提示
		@JavascriptInterface
		public void showMsg(String title){
			Message msg = new Message();
			msg.obj = title;
			showMsgHandler.sendMessage(msg);
		}
		//改变title
		@JavascriptInterface
		public void changeTitle(String title){
			Message msg = new Message();
			msg.obj = title;
			changeTitleHandler.sendMessage(msg);
		}
		//获取喜欢的商品
		@JavascriptInterface
		public String getUserLike(){
			// Returns an empty string when nothing was stored.
			return USER_DATA.getString("USER_LIKE", "");
		}
		//设置喜爱商品
		@JavascriptInterface
		public void setUserLike(String ulike){
			// commit writes synchronously before the call returns to script.
			USER_DATA.edit().putString("USER_LIKE",ulike).commit();
		}
		//获取用户数据
		@JavascriptInterface
		public String getUser(){
			String userName=USER_DATA.getString("USER_NAME", null);
			String userPwd=USER_DATA.getString("USER_PWD", null);
			// Returns a query fragment only when both values are non-empty; for example name "a b"
			// and password "x" give "&username=a%20b&pwd=x", and otherwise an empty string.
			if (userName!=null&&!userName.isEmpty()&&userPwd!=null&&!userPwd.isEmpty()) {
				return "&username="+Uri.encode(userName)+"&pwd="+Uri.encode(userPwd);
			}else{
				return "";
			}
		}
		//清除浏览历史
		@JavascriptInterface
		public void cleanHis(){
			Message msg = new Message();
			msg.what = 1;
			webViewCleanHandler.sendMessage(msg);
		}
		//设置用户信息
		@JavascriptInterface
		public void setUser(String username,String userpwd,String usernick){
			// Each value gets its own editor and commit, so the three writes are separate.
			USER_DATA.edit().putString("USER_NAME",username).commit();
			USER_DATA.edit().putString("USER_PWD",userpwd).commit();
			USER_DATA.edit().putString("USER_NICK",usernick).commit();
		}
		//显示加载提示
		@JavascriptInterface
		public void showLoad(String tips){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = tips;
			showWebLoadHandler.sendMessage(msg);
		}
		//关闭加载提示
		@JavascriptInterface
		public void closeLoad(){
			Message msg = new Message();
			msg.what = 2;
			showWebLoadHandler.sendMessage(msg);
		}
		//打开分享
		@JavascriptInterface
		public void openShare(String title,String url){
			Message msg = new Message();
			msg.what = 1;
			// The fields are set before the message is posted; the handler only toggles buttons,
			// and the share click reads the fields later.
			shareTitle=title;
			shareUrl=url;
			shareHandler.sendMessage(msg);
		}
		//关闭分享
		@JavascriptInterface
		public void closeShare(){
			Message msg = new Message();
			msg.what = 2;
			shareHandler.sendMessage(msg);
		}
		//禁止返回
		@JavascriptInterface
		public void closeBack(){
			// Written on the bridge thread and read on the main thread by the back handling.
			gobacke=false;
		}
		//允许返回
		@JavascriptInterface
		public void openBack(){
			gobacke=true;
		}

	}
}
