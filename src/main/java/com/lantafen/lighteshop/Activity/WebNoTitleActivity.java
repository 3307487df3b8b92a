/*
 * Hosts a full-screen WebView that loads the URL passed in the "urlVal" intent extra, with toolbar
 * buttons for back, forward, reload-with-cache-clear, close and share. A WebViewClient keeps link
 * navigation inside the view and toggles a loading overlay, while a WebChromeClient widens a
 * progress bar in proportion to the load percent. Page scripts reach the activity through the
 * "c2cAndroidJs" bridge, whose methods post Messages to three weakly-referencing Handlers that
 * close the screen, swap the reload button for the share button, or clear history. The bridge also
 * writes shared fields: shareTitle and shareUrl, which the share button reads, and gobacke, which
 * the hardware back key reads.
 */
package com.lantafen.lighteshop.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.lighteshop.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class WebNoTitleActivity extends Activity {
	private WebView mainWeb;
	private ImageButton webBack, webNext, webClose, webRep,webShare;
	private TextView loadtips;
	private LinearLayout WebTitle;
	private View webLoadJd;
	private RelativeLayout WebLoad,webnotitleLayout;
	private View webline;
	private String shareTitle,shareUrl;
	
	/**
	 * Screen width in pixels, used to scale the progress bar; it is only assigned inside
	 * getStatusHeight's zero-frame branch, otherwise it keeps 0 and the bar width computes to 0.
	 */
	private int windowsWidth = 0;
	/**
	 * Toggled by the page through closeBack/openBack; when false the back key closes the screen
	 * even if the WebView has history.
	 */
	private boolean gobacke = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webnotitle);
		findViews();
		setListener();
		Intent intent = getIntent();
		String urlVal = intent.getStringExtra("urlVal");
		// The page to show comes solely from the "urlVal" extra supplied by the starting Intent.
		mainWeb.loadUrl(urlVal);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findViews() {
		loadtips = (TextView) findViewById(R.id.loadtips);
		webLoadJd = findViewById(R.id.webLoadJd);
		WebLoad = (RelativeLayout) findViewById(R.id.WebLoad);
		webline = findViewById(R.id.webline);
		webShare = (ImageButton) findViewById(R.id.webShare); 
		WebTitle = (LinearLayout) findViewById(R.id.WebTitle);
		webnotitleLayout =(RelativeLayout)findViewById(R.id.webnotitleLayout);
		webBack = (ImageButton) findViewById(R.id.webBack);
		webClose = (ImageButton) findViewById(R.id.webClose);
		webRep = (ImageButton) findViewById(R.id.webRep);
		webNext = (ImageButton) findViewById(R.id.webNext);
		mainWeb = (WebView) findViewById(R.id.main_web);
		// Scripts must run for the page to call the c2cAndroidJs bridge registered below.
		mainWeb.getSettings().setJavaScriptEnabled(true);
		// Cached copies are used even when stale, which is why the reload button and the clean
		// menu item clear the cache before reloading.
		mainWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mainWeb.setWebViewClient(new WebViewClient() {
			// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the app.
				view.loadUrl(url);
				return true;
			}

	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            // 开始载入页面时显示加载中的View
	        	WebLoad.setVisibility(View.VISIBLE);
	            super.onPageStarted(view, url, favicon);  
	        }  
	        
	        public void onReceivedError(WebView view, int errorCode,  
	                String description, String failingUrl) {  
	            // 加载错误时清空页面并弹出错误对话框
	        	view.loadData("","text/html", "UTF-8");
	        	errorDialog(getText(R.string.point_out).toString(),
						getText(R.string.serverError).toString());
	            super.onReceivedError(view, errorCode, description, failingUrl);
	        }
	        
	        public void onPageFinished(WebView view, String url) {  
	            // 页面载入完毕时隐藏加载的View
	        	WebLoad.setVisibility(View.GONE);
	            super.onPageFinished(view, url);  
	        }
		});
		mainWeb.setWebChromeClient(new WebChromeClient() { 
			 public void onProgressChanged(WebView view, int newProgress) {
				 loadtips.setText(getText(R.string.loading_tips).toString()+ newProgress + "%");
				 if(newProgress == 100){
					 WebLoad.setVisibility(View.GONE);
					 ViewGroup.LayoutParams pp = webLoadJd.getLayoutParams();
					 // Width is reset to 0 on completion so the next load starts with an empty
					 // bar.
					 pp.width = 0;	
					 webLoadJd.setLayoutParams(pp);
				 }else {
					 WebLoad.setVisibility(View.VISIBLE);
					 ViewGroup.LayoutParams pp = webLoadJd.getLayoutParams();
					 // Bar width is the screen width scaled by the percent, e.g. windowsWidth 1080
					 // at 40% gives 1080 * 40 / 100 = 432 px; multiplying first keeps integer
					 // division from truncating to 0.
					 pp.width =windowsWidth * newProgress / 100;	
					 webLoadJd.setLayoutParams(pp);
				 }
			 }});
		// The page sees the androidJs instance as the global object c2cAndroidJs and can call only
		// its @JavascriptInterface methods.
		mainWeb.addJavascriptInterface(new androidJs(), "c2cAndroidJs");
		// Must run after the views above are found, because it reads and resizes their layout
		// params.
		getStatusHeight(this);
	}
	/**
	 * Takes the status bar height from the top of the visible display frame; only when that is 0
	 * does it read the height from the internal status_bar_height dimen by reflection, record the
	 * screen width and size the content layout to screen height minus the webline, WebTitle and
	 * status bar heights, e.g. 1920 - 2 - 120 - 72 = 1726 px.
	 */
	public void getStatusHeight(Activity activity) {//通过activity获取状态栏高度
		   Rect frame = new Rect();
		   activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		   int statusBarHeight = frame.top;
		 
		  if (statusBarHeight == 0) {
		  int titleBarHeight=0;
		      try {//通过反射获取系统状态栏高度
		    Class<?> c = Class.forName("com.android.internal.R$dimen");
		    Object obj = c.newInstance();
		    Field field = c.getField("status_bar_height");
		    // The reflected field holds a resource id, which is then resolved to a pixel size.
		    int x = Integer.parseInt(field.get(obj).toString());
		    titleBarHeight = activity.getResources().getDimensionPixelSize(x);
		    
		    DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			windowsWidth = dm.widthPixels;
			int winDow = dm.heightPixels;
			ViewGroup.LayoutParams pp = webnotitleLayout.getLayoutParams();
			ViewGroup.LayoutParams lp = webline.getLayoutParams();
			ViewGroup.LayoutParams tp = WebTitle.getLayoutParams();			
			pp.height = winDow - lp.height - tp.height- titleBarHeight;
			webnotitleLayout.setLayoutParams(pp);
		     
		   }
		   catch(ClassNotFoundException e){
		    e.printStackTrace();
		   } catch (IllegalAccessException e) {
		    e.printStackTrace();
		   } catch (InstantiationException e) {
		    e.printStackTrace();
		   }catch (NumberFormatException e) {
		    e.printStackTrace();
		   }catch (IllegalArgumentException e) {
		    e.printStackTrace();
		   }catch (SecurityException e) {
		    e.printStackTrace();
		   } catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		  }
		}

	private void setListener() {
		webBack.setOnClickListener(webBackListener);
		webClose.setOnClickListener(webCloseListener);
		webNext.setOnClickListener(webNextListener);
		webRep.setOnClickListener(webReListener);
		// A no-op listener makes the overlay clickable, so it consumes taps while it is shown.
		WebLoad.setOnClickListener(loadNull);
		webShare.setOnClickListener(webShareListener);
	}
	
	private View.OnClickListener webShareListener = new View.OnClickListener() {
		public void onClick(View v) {		
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Both values come from the page's openShare call; before that they are null and
			// concatenate as the text "null".
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					shareTitle+getText(R.string.share_one)+shareUrl);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	};




	private View.OnClickListener loadNull = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	private View.OnClickListener webReListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Passing true also deletes disk cache files, so the reload fetches from the network
			// despite the cache-first mode.
			mainWeb.clearCache(true);
			mainWeb.reload();
		}
	};

	private View.OnClickListener webNextListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (mainWeb.canGoForward()) {
				mainWeb.goForward();
			}
		}
	};

	private View.OnClickListener webBackListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (mainWeb.canGoBack()) {
				mainWeb.goBack();
			} else {
				// With no history left, back acts as close.
				finish();
				onDestroy();
			}
		}
	};

	private View.OnClickListener webCloseListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
			onDestroy();
		}
	};

	
	protected void errorDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setNegativeButton(getText(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						onDestroy();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mainWeb.canGoBack() && gobacke) {
				mainWeb.goBack();
			} else {
				finish();
				onDestroy();
			}
			// Returning true consumes the back key so the default handling does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1 and 3 are the ones matched in onOptionsItemSelected.
		menu.add(Menu.FIRST, 1, 1, getText(R.string.menu_clean));
		menu.add(Menu.FIRST, 3, 3, getText(R.string.close));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			mainWeb.clearCache(true);
			mainWeb.reload();
			Toast.makeText(this, getText(R.string.clean_success), Toast.LENGTH_SHORT).show();
			break;
		case 3:
			finish();
			onDestroy();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep it alive; message what 1 shows
	 * msg.obj as a toast and then closes the screen.
	 */
	private static class WebHandler extends Handler {
		private final WeakReference<WebNoTitleActivity> mActivity;

		public WebHandler(WebNoTitleActivity activity) {
			mActivity = new WeakReference<WebNoTitleActivity>(activity);
		}

		public void handleMessage(Message msg) {
			WebNoTitleActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case 1:
					String tips = msg.obj.toString();
					Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
					activity.finish();
					activity.onDestroy();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread.
	 */
	private final WebHandler showWebHandler = new WebHandler(this);
	/**
	 * Bridge methods run on a WebView background thread, so view changes go through the Handlers;
	 * closeBack and openBack only write the gobacke field directly.
	 */
	public class androidJs {
		@JavascriptInterface
		public void closeWindows(String txt) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = txt;
			showWebHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void openShare(String title,String url){
			Message msg = new Message();
			msg.what = 1;
			// Values are stored before the button is revealed, and read later when the share
			// button is pressed.
			shareTitle = title;
			shareUrl = url;
			shareHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void closeShare(){
			Message msg = new Message();
			msg.what = 2;
			shareHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void cleanHis(){
			Message msg = new Message();
			msg.what = 1;
			webViewCleanHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void closeBack(){
			gobacke = false;
		}
		
		@JavascriptInterface
		public void openBack(){
			gobacke = true;
		}
	}
	
	/**
	 * Any message, whatever its what value, clears the WebView's back/forward history.
	 */
	private static class webViewClean extends Handler {
		private final WeakReference<WebNoTitleActivity> mActivity;
		public webViewClean(WebNoTitleActivity activity) {
			mActivity = new WeakReference<WebNoTitleActivity>(activity);
		}
		public void handleMessage(Message msg) {
			WebNoTitleActivity activity = mActivity.get();
			activity.mainWeb.clearHistory();
		}
	}
	
	private final webViewClean webViewCleanHandler = new webViewClean(this);
	
	/**
	 * Message what 1 hides the reload button and shows share; what 2 restores reload and hides
	 * share; other values do nothing.
	 */
	private static class showShare extends Handler {
		private final WeakReference<WebNoTitleActivity> mActivity;
		public showShare(WebNoTitleActivity activity) {
			mActivity = new WeakReference<WebNoTitleActivity>(activity);
		}
		public void handleMessage(Message msg) {
			WebNoTitleActivity activity = mActivity.get();
			switch (msg.what) {
			case 1:
				activity.webRep.setVisibility(View.GONE);
				activity.webShare.setVisibility(View.VISIBLE);
				break;
			case 2:
				activity.webRep.setVisibility(View.VISIBLE);
				activity.webShare.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	private final showShare shareHandler = new showShare(this);
}
