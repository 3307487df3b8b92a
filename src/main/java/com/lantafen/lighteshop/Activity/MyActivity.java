/*
 * Hosts the shop's member-centre web page in a WebView and links the page to local login data and
 * native UI. onCreate opens the preference store, binds the views and WebView callbacks, then
 * loads either the login page or the member URL with the stored credentials appended. The page
 * calls back through the c2cAndroidJs bridge (changeView). Most bridge methods post a Message to
 * one of several static Handlers, which then change views, history, cache or stored login data.
 * The Back key, the close button and the options menu share the gobacke flag and the login-page
 * reload path with those handlers.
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
import android.view.View.OnClickListener;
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
import java.lang.reflect.Field;

public class MyActivity extends Activity {
	private RelativeLayout SearchLoad;
	private WebView SearchWeb;
	private TextView loadtips,WebTitleTxt;
	private View webLoadJd;
	private ImageButton webClose;
    /**
     * Stores the keys USER_NAME, USER_PWD and USER_NICK. The page writes them through setUser and
     * the loginOut handler clears them; start, sign and getUser read them.
     */
    private SharedPreferences USER_DATA;
	/**
	 * Screen width in pixels, used to scale the progress strip. It is assigned only inside
	 * getStatusHeight's fallback branch, so it keeps 0 when that branch is skipped or throws
	 * before the assignment.
	 */
	private int windowsWidth = 0;
	/**
	 * While true, Back walks the WebView history. closeShow(1) sets it false and closeShow(2) sets
	 * it back to true, through closeShowHandler.
	 */
	private boolean gobacke = true;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my);
		TagSetting tagSetting = new TagSetting();
	    // USER_DATA must exist before start() reads credentials, and findViews must run before
	    // setListener attaches listeners to the views it finds.
	    USER_DATA = getSharedPreferences(tagSetting.returnUserData(), Activity.MODE_PRIVATE);				
		findViews();
		setListener();
		start();
	}

	private void findViews(){
		webClose = (ImageButton)findViewById(R.id.webClose);
		loadtips = (TextView)findViewById(R.id.loadtips);	
		webLoadJd = findViewById(R.id.webLoadJd);	
		WebTitleTxt = (TextView)findViewById(R.id.WebTitleTxt);	
		SearchWeb = (WebView)findViewById(R.id.SearchWeb);
		SearchLoad = (RelativeLayout)findViewById(R.id.SearchLoad);
		// Runs before setViews so that windowsWidth is set before any progress callback uses it.
		getStatusHeight(this);
		setViews();
	}
	public void getStatusHeight(Activity activity)  
	{  
	    Rect frame = new Rect();  
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
	    // frame.top is the top of the visible display area, which is the status bar height when a
	    // status bar is shown. Only a zero value leads to the reflective lookup below.
	    int statusBarHeight = frame.top;  
	    if(statusBarHeight == 0){
		    try  
		    {  
		        Class dimenClass = Class.forName("com.android.internal.R$dimen");  
		        Object dimenInstance = dimenClass.newInstance();  
		        Field field = dimenClass.getField("status_bar_height");  
		        // The static field holds a boxed int resource id, and toString followed by
		        // parseInt turns it into an int. Any failure in these reflective steps falls into
		        // one of the catches, which print the trace and leave windowsWidth unchanged.
		        int resourceId = Integer.parseInt(field.get(dimenInstance).toString());  
		        activity.getResources().getDimensionPixelSize(resourceId);  
		      //得到屏幕分辨率
		        DisplayMetrics dm = new DisplayMetrics();  
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        windowsWidth = dm.widthPixels;
		    }   
		    catch(ClassNotFoundException e)  
		    {  
		        e.printStackTrace();  
		    }   
		    catch (IllegalAccessException e)   
		    {  
		        e.printStackTrace();  
		    }   
		    catch (InstantiationException e)   
		    {  
		        e.printStackTrace();  
		    }   
		    catch (NumberFormatException e)   
		    {  
		       e.printStackTrace();  
		    }   
		    catch (IllegalArgumentException e)   
		    {  
		        e.printStackTrace();  
		    }   
		    catch (SecurityException e)   
		    {  
		        e.printStackTrace();  
		    }   
		    catch (NoSuchFieldException e)   
		    {  
		        e.printStackTrace();  
		    }
	    }
	}  
	
	
	private void setListener(){
		SearchLoad.setOnClickListener(loadNull);
		webClose.setOnClickListener(closeLogin);
	}	
	
	private void setViews(){
		WebSettings webSettings = SearchWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);  
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired and uses the
		// network only when no copy exists. The menu's clean item is how a user forces fresh
		// content.
		SearchWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		SearchWeb.setWebViewClient(new WebViewClient() {
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {						
				//站外链接在没有c2cAndroidJs的窗口打开，读不到会员数据
				if(!new ServerConfig().isShopUrl(url)){
					startActivity(new Intent(MyActivity.this, WebNoTitleActivity.class).putExtra("urlVal", url));
					return true;
				}
				view.loadUrl(url);				
				return true;
			}
	        @Override        
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	        	SearchLoad.setVisibility(View.VISIBLE);
	            super.onPageStarted(view, url, favicon);  
	        } 
	        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
	            // A blank page replaces the WebView's built-in error page before the dialog
	            // appears. Confirming the dialog closes this activity.
	            view.loadData("", "text/html", "UTF-8");
	            errorDialog(getText(R.string.point_out).toString(),getText(R.string.serverError).toString());
	            super.onReceivedError(view, errorCode, description, failingUrl);
	            }
	        public void onPageFinished(WebView view, String url) {
	        	SearchLoad.setVisibility(View.GONE);
	        	super.onPageFinished(view, url);
	        }
	    });
		SearchWeb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows the loading text with the percentage appended, for example the loading
				// string followed by "40%".
				loadtips.setText(getText(R.string.loading_tips).toString()+newProgress+"%");
				if(newProgress==100){
					SearchLoad.setVisibility(View.GONE);
					ViewGroup.LayoutParams p = webLoadJd.getLayoutParams();
					p.width = 0;
					webLoadJd.setLayoutParams(p);   
				}else{
					SearchLoad.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams p = webLoadJd.getLayoutParams();
					// Multiplying before dividing keeps integer precision. With windowsWidth 1080
					// and progress 40 the width is 1080*40/100 = 432 px, whereas 40/100 computed
					// first would give 0.
					p.width = windowsWidth*newProgress/100;
					webLoadJd.setLayoutParams(p);  
				}
			}
		});
		
		
		//C2C安卓标识
		SearchWeb.addJavascriptInterface(new changeView(), "c2cAndroidJs");
		
		
	}
	private void start(){
		ServerConfig config = new ServerConfig();    
    	String userName = USER_DATA.getString("USER_NAME", null);
    	String userPwd = USER_DATA.getString("USER_PWD", null);
    	String userNick = USER_DATA.getString("USER_NICK", "会员中心");
    	// Credentials count as present only when both name and password are non-null and
    	// non-empty; the nickname plays no part in the check.
    	if(userName == null || "".equals(userName) || userPwd == null || "".equals(userPwd)){
    		WebTitleTxt.setText(R.string.my_login);
    		SearchWeb.loadUrl(config.returnMyLogin());  	    		
    	}else{
    		WebTitleTxt.setText(userNick);
			// Values are percent-encoded, so a name "a b" is sent as username=a%20b. The query
			// string is appended with "&", so the member URL from ServerConfig is used as one that
			// already has a query.
			SearchWeb.loadUrl(config.returnMyUrl()+"&username="+Uri.encode(userName)+"&pwd="+Uri.encode(userPwd));
		}
	}
	
	protected void errorDialog(String title,String msg){
	     AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	     builder.setMessage(msg);  
	     builder.setTitle(title);  
	     builder.setNegativeButton(getText(R.string.confirm),  
	     new android.content.DialogInterface.OnClickListener() {               
	         @Override 
	         public void onClick(DialogInterface dialog, int which) {  
	           finish();
	           onDestroy();
	        } 
	     });  
	     builder.create().show(); 
	 }
	/**
	 * Unlike errorDialog, confirming here only dismisses the dialog and the activity stays open.
	 */
	protected void tipsDialog(String title,String msg){
	     AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	     builder.setMessage(msg);  
	     builder.setTitle(title);  
	     builder.setNegativeButton(getText(R.string.confirm),  
	     new android.content.DialogInterface.OnClickListener() {               
	         @Override 
	         public void onClick(DialogInterface dialog, int which) {  
	        	 dialog.dismiss(); 
	        } 
	     });  
	     builder.create().show(); 
	 }
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		        // There are three outcomes. Back goes to the previous page while history exists
		        // and the page allows it, resets to the login page when the page has blocked it,
		        // and otherwise asks whether to quit.
		        if (SearchWeb.canGoBack() && gobacke) {
		        	SearchWeb.goBack();
		        } else if(!gobacke){
		        	ServerConfig config = new ServerConfig();    
		        	WebTitleTxt.setText(R.string.my_login);
		    		SearchWeb.loadUrl(config.returnMyLogin());
		    		// Clearing history after the reset means a later Back finds no earlier pages
		    		// and falls through to the quit dialog.
		    		SearchWeb.clearHistory();                 
		        }
		        else {
		        	dialog();
		        }
		        return true;
		 }
	
		 // Keys other than Back get the default handling.
		 return super.onKeyDown(keyCode, event);
		}
	protected void dialog() {  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage(getText(R.string.out_sys));
        builder.setTitle(getText(R.string.point_out));
        builder.setPositiveButton(getText(R.string.confirm), new android.content.DialogInterface.OnClickListener() {              
            @Override 
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();    
                finish();  
                onDestroy();
           } 
        });  
        builder.setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {              
            @Override 
            public void onClick(DialogInterface dialog, int which) {  
               dialog.dismiss(); 
           } 
        });  
        builder.create().show(); 
     }   
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
     //组Id，菜单项id，顺序Id，菜单标题
      menu.add(1, 1, 1, getText(R.string.menu_clean));
      menu.add(1, 2, 2, getText(R.string.menu_about));
      menu.add(1, 3, 3, getText(R.string.menu_out));
      return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
          case 1: 
        	// clearCache(true) also deletes the cache files on disk, and reload then refetches the
        	// current page over the network.
        	SearchWeb.clearCache(true); 
      		SearchWeb.reload();
      		Toast.makeText(this, getText(R.string.clean_success), Toast.LENGTH_SHORT).show();
          return true;
          case 2:
        	tipsDialog(getText(R.string.menu_about).toString(),getText(R.string.copyright).toString()+"\n"+getText(R.string.copyright_web).toString());
          return true;
          case 3:
          dialog();
          return true;
        }
      return super.onOptionsItemSelected(item);
    }
    
    /**
     * The handlers are created in field initializers while the activity is constructed on the main
     * thread, so they are bound to the main looper. Bridge methods are invoked on a WebView thread
     * and post here so that view changes happen on the UI thread. The WeakReference keeps a
     * pending message from holding the activity.
     */
    private final closeLoad closeShowHandler = new closeLoad(this);
    private static class closeLoad extends Handler {
        private final WeakReference<MyActivity> mActivity;
        public closeLoad(MyActivity activity) {
            mActivity = new WeakReference<MyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyActivity activity = mActivity.get();
            // what 1 blocks history Back and shows the close button, what 2 restores both, and any
            // other value is ignored.
            if(msg.what==1){
                 activity.gobacke = false;
            	 activity.webClose.setVisibility(View.VISIBLE);
            }else if(msg.what==2){
            	activity.gobacke = true;
            	activity.webClose.setVisibility(View.GONE);
            }
            
        }
    }
    
    
    private final showLoad showWebLoadHandler = new showLoad(this);
    private static class showLoad extends Handler {
        private final WeakReference<MyActivity> mActivity;
        public showLoad(MyActivity activity) {
            mActivity = new WeakReference<MyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyActivity activity = mActivity.get();
            // Case 1 shows the overlay with msg.obj as its text, case 2 hides it, and case 3
            // reloads the current page; other values do nothing.
            switch (msg.what) {
                case 1:
                	String tips = msg.obj.toString();
                	activity.loadtips.setText(tips);
                	activity.SearchLoad.setVisibility(View.VISIBLE);
                    break;                               
                case 2:
                	activity.SearchLoad.setVisibility(View.GONE);
                    break;            
                case 3:
                	activity.SearchWeb.reload();
                    break;                
            } 
        }
    }
    private final webViewClean webViewCleanHandler = new webViewClean(this);
    private static class webViewClean extends Handler {
        private final WeakReference<MyActivity> mActivity;
        public webViewClean(MyActivity activity) {
            mActivity = new WeakReference<MyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyActivity activity = mActivity.get();
            // Only what 1 clears history; any other value, including the 2 sent by cleanCake,
            // clears the cache.
            if(msg.what == 1){
            	activity.SearchWeb.clearHistory();
            }else{
            	activity.SearchWeb.clearCache(true);
            }
        }
    }
    private final loginOut loginOutHandler = new loginOut(this);
    private static class loginOut extends Handler {
        private final WeakReference<MyActivity> mActivity;
        public loginOut(MyActivity activity) {
            mActivity = new WeakReference<MyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyActivity activity = mActivity.get();
        	// Putting a null value into SharedPreferences removes the key, so later reads get
        	// their defaults and start and sign see no credentials. Each of the three commits
        	// writes synchronously on its own.
        	activity.USER_DATA.edit().putString("USER_NAME", null).commit();
    		activity.USER_DATA.edit().putString("USER_PWD", null).commit();
    		activity.USER_DATA.edit().putString("USER_NICK", null).commit();
    		ServerConfig config = new ServerConfig();
            activity.WebTitleTxt.setText(R.string.my_login);
    		activity.SearchWeb.loadUrl(config.returnMyLogin());
        }
    }
    private final showMsg showMsgHandler = new showMsg(this);
    private static class showMsg extends Handler {
        private final WeakReference<MyActivity> mActivity;
        public showMsg(MyActivity activity) {
            mActivity = new WeakReference<MyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyActivity activity = mActivity.get();
            // The page text arrives in msg.obj; msg.what is left at 0 and ignored here.
            String title = (String)msg.obj;
			Toast.makeText(activity, title, Toast.LENGTH_SHORT).show();
        }
    }
    private final changeTitle changeTitleHandler = new changeTitle(this);
    private static class changeTitle extends Handler {
        private final WeakReference<MyActivity> mActivity;
        public changeTitle(MyActivity activity) {
            mActivity = new WeakReference<MyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyActivity activity = mActivity.get();
            String title = (String)msg.obj;
            // Replaces the header text with whatever the page passed to changeTitle, including an
            // empty string.
            activity.WebTitleTxt.setText(title);
        }
    }
    /**
     * Backs signShow: the type the page passes becomes msg.what unchanged.
     */
    private final MyHandler showLoadHandler = new MyHandler(this);
    private static class MyHandler extends Handler {
        private final WeakReference<MyActivity> mActivity;
        public MyHandler(MyActivity activity) {
            mActivity = new WeakReference<MyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	MyActivity activity = mActivity.get();
            if (activity != null) {
	            switch (msg.what) {
		            case 1:
						activity.SearchLoad.setVisibility(View.VISIBLE);
						break;
		            case 2:
						activity.SearchLoad.setVisibility(View.GONE);
		                break;
		            case 3:
						Toast.makeText(activity, activity.getText(R.string.my_login_error), Toast.LENGTH_SHORT).show();
						activity.SearchLoad.setVisibility(View.GONE);
		                break;
		            // Catches any type other than 1 to 3, for example 0 or 4, showing the generic
		            // error toast and hiding the overlay.
		            default:
		            	Toast.makeText(activity, activity.getText(R.string.home_sing_errorweb), Toast.LENGTH_SHORT).show();
						activity.SearchLoad.setVisibility(View.GONE);
	            }
            }
        }
    }
	private OnClickListener loadNull = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 仅拦截加载层的点击，不做处理
		}
	};
	/**
	 * Does the same reset as Back does while gobacke is false: login title, login page, cleared
	 * history.
	 */
	private OnClickListener closeLogin = new OnClickListener() {
		public void onClick(View v) {
			ServerConfig config = new ServerConfig();    
        	WebTitleTxt.setText(R.string.my_login);
    		SearchWeb.loadUrl(config.returnMyLogin());
    		SearchWeb.clearHistory();  
		}
	};
	public class changeView{
		@JavascriptInterface
        public void openNewWindows(String titleVal,String urlVal){
			Intent newWindow = new Intent();
			newWindow.setClass(MyActivity.this, WebActivity.class);
			newWindow.putExtra("urlVal", urlVal);
			newWindow.putExtra("titleVal", titleVal);
			startActivity(newWindow);	            
        }
		@JavascriptInterface
        public void signShow(int type){
        	Message msg = new Message(); 
        	msg.what = type; 
        	showLoadHandler.sendMessage(msg); 
        }
		@JavascriptInterface
        public void closeShow(int type){
        	Message msg = new Message(); 
        	msg.what = type; 
        	closeShowHandler.sendMessage(msg); 
        }
		@JavascriptInterface
        public void cleanHis(){
        	Message msg = new Message(); 
        	msg.what = 1; 
        	webViewCleanHandler.sendMessage(msg); 
        } 
		@JavascriptInterface
        public void cleanCake(){
        	Message msg = new Message(); 
        	msg.what = 2; 
        	webViewCleanHandler.sendMessage(msg); 
        } 
		@JavascriptInterface
        public void changeTitle(String title){
        	Message msg = new Message(); 
        	msg.obj = title; 
        	changeTitleHandler.sendMessage(msg); 
        } 
		@JavascriptInterface
        public void showMsg(String title){
        	Message msg = new Message(); 
        	msg.obj = title; 
        	showMsgHandler.sendMessage(msg); 
        } 
		@JavascriptInterface
        public void setUser(String username,String userpwd,String usernick){
        	USER_DATA.edit().putString("USER_NAME", username).commit();
    		USER_DATA.edit().putString("USER_PWD", userpwd).commit();
    		USER_DATA.edit().putString("USER_NICK", usernick).commit();
        }
		@JavascriptInterface
        public String sign(){
			String userName = USER_DATA.getString("USER_NAME", null);
		    String userPwd = USER_DATA.getString("USER_PWD", null);
        	if(userName == null || "".equals(userName) || userPwd == null || "".equals(userPwd)){
        		Message msg = new Message(); 
            	msg.what = 1; 
            	loginOutHandler.sendMessage(msg); 
            	return "";
        	}else{
        		return "&username="+Uri.encode(userName)+"&pwd="+Uri.encode(userPwd);
        	}
        }
		@JavascriptInterface
        public String getUser(){
			String userName = USER_DATA.getString("USER_NAME", null);
		    String userPwd = USER_DATA.getString("USER_PWD", null);
        	if(userName == null || "".equals(userName) || userPwd == null || "".equals(userPwd)){
            	return "";
        	}else{
        		return "&username="+Uri.encode(userName)+"&pwd="+Uri.encode(userPwd);
        	}
        }
		@JavascriptInterface
        public void outUser(){
			Message msg = new Message(); 
        	msg.what = 1; 
        	loginOutHandler.sendMessage(msg); 
        }
		@JavascriptInterface
        public void showLoad(String tips){
        	Message msg = new Message(); 
        	msg.what = 1;
        	msg.obj = tips;
        	showWebLoadHandler.sendMessage(msg); 
        }
		@JavascriptInterface
        public void closeLoad(){
        	Message msg = new Message(); 
        	msg.what = 2; 
        	showWebLoadHandler.sendMessage(msg); 
        }
		@JavascriptInterface
        public void share(String url){
			Intent sendIntent= new Intent();  
            sendIntent.setAction(Intent.ACTION_SEND);    
            sendIntent.putExtra(Intent.EXTRA_TEXT,url);
            sendIntent.setType("text/plain");    
            startActivity(sendIntent);  
        }
		@JavascriptInterface
        public void reload(){
        	Message msg = new Message(); 
        	msg.what = 3; 
        	showWebLoadHandler.sendMessage(msg); 
        }
	}
}
