/*
 * Splash screen that checks access on a worker thread and routes the user onward.
 * FnuoCheackPower.doing() returns a type code: 1 leads to an update check, which either shows the
 * update dialog (message 99) or opens MainActivity after two seconds. Any other type is posted as
 * the message what, which MyHandler turns into a permission-error dialog for 0 and a server-error
 * dialog otherwise. The worker thread never touches views; it hands results to MyHandler so
 * dialogs are built on the UI thread.
 */
package com.lantafen.lighteshop.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lantafen.lighteshop.Bean.FnuoCheackPower;
import com.lantafen.lighteshop.Config.ServerConfig;
import com.lantafen.lighteshop.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcome);
		redirection();
	}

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
	
	private void redirection() {
		// FROYO is API level 8; older devices only get an error dialog whose confirm button closes
		// the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// The check runs off the main thread so onCreate returns and the splash layout is
			// drawn meanwhile.
			Thread connServer = new Thread(new connServer());
			connServer.start();
		} else {
			errorDialog(getText(R.string.point_out).toString(),
					getText(R.string.errorVersion).toString());
		}
	}
	
	private class connServer implements Runnable {
		@Override
		public void run() {
			Message powerMsg = new Message();
			FnuoCheackPower cheackPower = new FnuoCheackPower();
			int type = cheackPower.doing();
			if(type == 1){
				//检查是否需要更新
				int update = cheackPower.cheackUpdate(getVersion());
				if(update == 1){
					powerMsg.what = 99;
					cheackPowerHandler.sendMessage(powerMsg);
				}else{
					//延迟进入主页
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							startActivity(new Intent(getApplication(),
									MainActivity.class));
							finish();
							onDestroy();
						};
					};
					// The task runs on the Timer's own thread after 2000 ms, giving the splash a
					// fixed minimum display time.
					timer.schedule(task, 2000);
				}
			}else if(type == 3){
				// Type 3 is posted as is; MyHandler has no case for 3, so it shows the
				// server-error dialog like any other non-zero code.
				powerMsg.what = type;
				cheackPowerHandler.sendMessage(powerMsg);
			}else{
				powerMsg.what = type;
				cheackPowerHandler.sendMessage(powerMsg);
			}
		}
	}

	/**
	 * Returns the installed versionName, or null if the package lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void updateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.update_msg));
		builder.setTitle(getText(R.string.update_title));
		builder.setPositiveButton(getText(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();									
						ServerConfig config = new ServerConfig(); 
						// The download link comes from ServerConfig and is opened with ACTION_VIEW
						// in whatever app handles it.
						Uri upUrl = Uri.parse(config.returnUpdateLinkUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW,upUrl);
						startActivity(intent);
						finish();
						onDestroy();
					}
				});
		builder.setNegativeButton(getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					// Declining the update continues straight to MainActivity without the
					// two-second delay.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getApplication(),
								MainActivity.class));
						finish();
						onDestroy();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Built on the main thread during construction, so messages sent from connServer are handled
	 * on the UI thread.
	 */
	private final MyHandler cheackPowerHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		private final WeakReference<WelcomeActivity> mActivity;

		public MyHandler(WelcomeActivity activity) {
			mActivity = new WeakReference<WelcomeActivity>(activity);
		}

		public void handleMessage(Message msg) {
			WelcomeActivity activity = mActivity.get();
			// Messages arriving after the activity has been collected are dropped.
			if (activity != null) {
				switch (msg.what) {
				case 99:
					activity.updateDialog();
					break;
				case 0:
					activity.errorDialog(activity.getText(R.string.point_out).toString(),
							activity.getText(R.string.cheackPowerError).toString());
					break;
				default:
					activity.errorDialog(activity.getText(R.string.point_out).toString(),
							activity.getText(R.string.serverError).toString());
					break;
				}
			}
		}
	}
}
