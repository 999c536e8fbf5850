/*
 * Runs a data download through a bound background service and mirrors its progress in dialogs on
 * the given activity. start() fixes the save directory, starts and binds the service, and begins a
 * handler loop that calls pollProgress on every tick. pollProgress reads the service's state code
 * and switches between a spinner, a horizontal progress bar, a size-and-free-space confirmation
 * and result dialogs numbered dialogIdBase plus 20 to 24. Dialog buttons come back through small
 * listener classes to startDownload, cancelFromDialog, cancelDownload or the three callback
 * methods. The processing flag freezes polling while the confirmation waits for the user.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import java.io.File;

import jp.co.talrovo.common.BaseDialogController;
import jp.co.talrovo.util.CodecUtils;
import jp.co.talrovo.common.DialogCallback;
import jp.co.talrovo.common.DownloadException;

public class DownloadController2 extends BaseDialogController {

	/**
	 * Used both as the owner of every dialog and as the source of the application context used for
	 * binding, unbinding and stopping the service.
	 */
	private Activity activity = null;
	String activityClassName = null;
	String title = null;
	String baseUrl = null;
	String listPath = null;
	/**
	 * Set to null in the constructor and passed unchanged to the service when the connection
	 * arrives.
	 */
	String presetSource = null;
	int versionCode = 0;
	/**
	 * Null means start() fills it with the app's external files directory; the free-space check
	 * also reads it.
	 */
	String saveDirectory = null;
	/**
	 * The five alert dialogs use the IDs dialogIdBase + 20 through dialogIdBase + 24, so callers
	 * must keep that range free.
	 */
	private int dialogIdBase = 0;
	int notificationId = 0;
	int smallIconId = 0;
	boolean verifyExisting = false;
	/**
	 * Set by start(); the callback methods dereference it, so any dialog button pressed before
	 * start() would throw a NullPointerException.
	 */
	private DialogCallback callback = null;
	public String lastError = null;
	
    /**
     * True while a confirmation or space-error dialog is up; pollProgress does nothing until
     * startDownload or cancelFromDialog clears it.
     */
    private boolean processing = false;
    /**
     * The polling loop keeps rescheduling only while this field still points to the same handler,
     * so nulling or replacing it ends the loop.
     */
    ProgressHandler progressHandler = null;
    public ProgressDialog progressDialog = null;
    /**
     * Records which progress dialog is showing (0 none, 1 checking, 2 downloading, 3 verifying),
     * so a tick rebuilds the dialog only when the state changes.
     */
    public int dialogState = 0;

    /**
     * Filled in by DownloadServiceConnection; null before the binding completes and after
     * unbindAndStop or a disconnect, which makes polling a no-op.
     */
    public VAAnigemaLibDownloadService3 service = null;
    public ServiceConnection serviceConnection = new DownloadServiceConnection(this);

    private DialogInterface.OnClickListener progressCancelListener = new StopClickListener(this);
    
	public DownloadController2(Activity act, String activityClassName, String title, String baseUrl, String listPath, int versionCode, String outDir, boolean verifyExisting, int outDialogIdBase, int notificationId, int smallIconId) {
		activity = act;
		this.activityClassName = activityClassName;
		this.title = title;
		this.baseUrl = baseUrl;
		this.listPath = listPath;
		this.versionCode = versionCode;
		this.saveDirectory = outDir;
		this.verifyExisting = verifyExisting;
		dialogIdBase = outDialogIdBase;
		this.notificationId = notificationId;
		this.smallIconId = smallIconId;
		presetSource = null;
	}

	/**
	 * Divides with integers and keeps two truncated decimals, not rounded ones. For example, 1536
	 * gives 1536/1024 = 1 and (153600/1024)%100 = 50, so "1.50KB". And 5,500,000 gives 5371 KB,
	 * then 5 MB and (537100/1024)%100 = 24, so "5.24MB".
	 */
	private String formatSize( long size ) {
		String sizeStr;
		if( size < 1024 ) {
			sizeStr = new StringBuilder().append(String.valueOf(size)).append(" byte").toString();
		} else if( size < 1024*1024 ) {
			sizeStr = String.format("%d.%02dKB", size/1024, ((size*100)/1024)%100);
		} else if( size < 1024*1024*1024 ) {
			sizeStr = String.format("%d.%02dMB", (size/1024)/1024, (((size/1024)*100)/1024)%100);
		} else {
			sizeStr = String.format("%d.%02dGB", (size/1024/1024)/1024, (((size/1024/1024)*100)/1024)%100);
		}
		return sizeStr;
	}
	
    private void showProgress( Context ctx, String msg ) {
        // Any dialog already showing is dismissed first, so the null check below always passes and
        // at most one progress dialog exists. This also resets dialogState, so callers set it
        // afterwards.
        dismissProgress();
        if( progressDialog == null ) {
            progressDialog = new ProgressDialog( ctx );
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    private void showCancellableProgress( Context ctx, String title, String msg, DialogInterface.OnClickListener cancelListener ) {
        dismissProgress();
        if( progressDialog == null ) {
            progressDialog = new ProgressDialog( ctx );
            progressDialog.setCancelable(false);
            // Not cancelable, so the negative button is the only way out. The initial maximum of
            // 100 is replaced by the total KB on the first downloading poll.
            progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setButton( ProgressDialog.BUTTON_NEGATIVE, "キャンセル", cancelListener );
            progressDialog.setMax(100);
            progressDialog.show();
        }
    }

    final void callbackSuccess() {
		callback.onSuccess();
    }
    
    final void callbackFailure() {
		callback.onFailure();
    }
    
    final void callbackCancel() {
		callback.onCancelled();
    }
    
    /**
     * Clears processing so polling resumes. If the service is already gone, only the polling side
     * restarts.
     */
    final void startDownload() {
        processing = false;
        if( service != null ) {
            service.resumeDownload();
        }
    }

    /**
     * Clears processing before cancelling, so the next poll can react to whatever state the
     * service reports after the cancel.
     */
    final void cancelFromDialog() {
        processing = false;
        cancelDownload();
    }
    
    private void dismissProgress() {
        if( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Reset even when no dialog existed, so the next poll recreates the dialog that matches
        // the current state.
        dialogState = 0;
    }
    
	/**
	 * The message is a placeholder that onPrepareDialog replaces from the "message" argument.
	 * Offset 20 reports success, 21 and 24 report failure, and 22 reports cancellation. Offset 23
	 * asks to start and is the only cancelable one. Any other ID returns null.
	 */
	@Override
	public Dialog onCreateDialog(Activity activity, int id, Bundle args) {
        Dialog dlg = null;
        if( id == dialogIdBase + 20 ) {
            AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.setCancelable(false);
            bld.setTitle(title);
            bld.setMessage("dummy");
            bld.setPositiveButton("OK", new OkClickListener(this));
            dlg = bld.create();
        } else if( id == dialogIdBase + 21 ) {
            AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.setCancelable(false);
            bld.setTitle(title);
            bld.setMessage("dummy");
            bld.setPositiveButton("アプリを終了する", new SucceededClickListener(this));
            dlg = bld.create();
        } else if( id == dialogIdBase + 22 ) {
            AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.setCancelable(false);
            bld.setTitle(title);
            bld.setMessage("dummy");
            bld.setPositiveButton("アプリを終了する", new ExitClickListener(this));
            dlg = bld.create();
        } else if( id == dialogIdBase + 23 ) {
        	AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.setCancelable(true);
            bld.setTitle(title);
            bld.setMessage("dummy");
            bld.setPositiveButton("ダウンロード開始", new StartClickListener(this));
            bld.setNegativeButton("キャンセル", new CancelClickListener(this));
            bld.setOnCancelListener(new CancelListener(this));
            dlg = bld.create();
            // Back-key cancel still reaches CancelListener, but a touch outside no longer
            // dismisses the dialog without a callback.
            dlg.setCanceledOnTouchOutside(false);
        } else if( id == dialogIdBase + 24 ) {
        	AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.setCancelable(false);
            bld.setTitle(title);
            bld.setMessage("dummy");
            bld.setPositiveButton("アプリを終了する", new ReturnClickListener(this));
            dlg = bld.create();
        }
        return dlg;
    }

	@Override
	public void startPolling() {
		// Replacing the handler ends the old one's loop at its next tick.
		progressHandler = new ProgressHandler(this);
        progressHandler.scheduleTick(0);
	}

    @Override
	public void onPrepareDialog( int id, Dialog dlg, Bundle args ) {
        // In every branch, a missing Bundle or a missing "message" leaves the dialog's previous
        // text in place.
        if( id == dialogIdBase + 20 ) {
            if( args != null ) {
                String message = args.getString("message");
                if( message != null ) {
                    ((AlertDialog)dlg).setMessage(message);
                }
            }
        } else if( id == dialogIdBase + 21 ) {
            if( args != null ) {
                String message = args.getString("message");
                if( message != null ) {
                    ((AlertDialog)dlg).setMessage(message);
                }
            }
        } else if( id == dialogIdBase + 22 ) {
            if( args != null ) {
                String message = args.getString("message");
                if( message != null ) {
                    ((AlertDialog)dlg).setMessage(message);
                }
            }
        } else if( id == dialogIdBase + 23 ) {
            if( args != null ) {
                String message = args.getString("message");
                if( message != null ) {
                    ((AlertDialog)dlg).setMessage(message);
                }
            }
        } else if( id == dialogIdBase + 24 ) {
            if( args != null ) {
                String message = args.getString("message");
                if( message != null ) {
                    ((AlertDialog)dlg).setMessage(message);
                }
            }
        }
    }
    
    public void unbindAndStop( Context context ) {
    	// Unbinding and stopping together ends both the bound and the started lifetime of the
    	// service. Nulling service then stops later polls from firing another result dialog.
    	context.unbindService(serviceConnection);
        context.stopService(new Intent(context,VAAnigemaLibDownloadService3.class));
        service = null;
    }
    
    @Override
	public void start(DialogCallback callback) {
		this.callback = callback;
		try {
			Context context = activity.getApplicationContext();
			
	    	// When the external storage directory is unavailable, the DownloadException is caught
	    	// below and shown in the offset-21 dialog instead of starting the service.
	    	if (saveDirectory == null) {
		        File externalDir = context.getExternalFilesDir(null);
		        if (externalDir == null) {
		            throw new DownloadException("SD カードがマウントされていません。");
		        }
		        saveDirectory = externalDir.toString();
	    	}
			
	        // The service is started before binding because bindService passes flags 0, without
	        // BIND_AUTO_CREATE, so the binding connects only to a running service.
	        context.startService(new Intent(context, VAAnigemaLibDownloadService3.class));
	        // バインド。
	        context.bindService(new Intent(context,VAAnigemaLibDownloadService3.class), serviceConnection, 0);
	        // Polling starts at once. Until onServiceConnected sets service, each tick does
	        // nothing.
	        progressHandler = new ProgressHandler(this);
	        progressHandler.scheduleTick(0);
		} catch (DownloadException e) {
			Bundle args = new Bundle();
            args.putString("message", "ダウンロードに失敗しました。" + e.toString());
            CodecUtils.showDialog( activity, dialogIdBase+21, args );
		}
	}

	@Override
	public void stop() {
        // Dropping the handler ends the loop at its next tick. The service stays bound, and the
        // reset dialogState lets startPolling rebuild the dialog.
        dismissProgress();
        progressHandler = null;
	}

	@Override
	public void release() {
		// Does nothing while service is null, that is, before the connection arrives or after
		// unbindAndStop has already run.
		if (activity != null && service != null) {
			final Context context = activity.getApplicationContext();
			context.unbindService(serviceConnection);
			context.stopService(new Intent(context, VAAnigemaLibDownloadService3.class));
			service = null;
		}
	}
	
    public void cancelDownload() {
        if( service != null ) {
            service.cancelDownload();
        }
    }

    public void pollProgress() {
        if( !processing ) {
        	// The application context is used so unbinding matches the context that start() bound
        	// with.
        	Context context = activity.getApplicationContext();
            if( service != null ) {
                int state = service.getState();
                if( state == 1 ) {
                    // checking for the latest data
                    if( dialogState != 1 ) {
                        showProgress( activity, "最新データをチェック中…" );
                        dialogState = 1;
                    }
                } else if( state == 2 ) {
                    // downloading
                    if( dialogState != 2 ) {
                        showCancellableProgress( activity, title, "必要なデータをダウンロードしています…。", progressCancelListener);
                        dialogState = 2;
                    }
                    // The bar counts kilobytes, and each tick refreshes both the maximum and the
                    // current value from the service.
                    progressDialog.setMax(service.getTotalKb());
                    progressDialog.setProgress(service.getProgressKb());
                } else if( state == 3 ) {
                    // checking the downloaded file
                    if( dialogState != 3 ) {
                        showProgress( activity, "ダウンロードしたファイルをチェック中…" );
                        dialogState = 3;
                    }
                } else if( state == 8 ) {
                    if( service.isWaiting() ) {
                        // check if free space is sufficient or not.
                        service.clearWaiting();
                        processing = true;
                        dismissProgress();
                        long totalSize = service.getTotalBytes();
                        long remainingSize = service.getRemainingBytes();
                        long freeSpace = CodecUtils.getFreeSpace( saveDirectory );
                        // Compares against the remaining bytes, not the full total size.
                        if( freeSpace < remainingSize ) {
                            // 空き容量が足りない場合はエラーダイアログ表示＆中断
                            unbindAndStop(context);
                            Bundle args = new Bundle();
                            args.putString( "message", "空き容量が足りません！\n\nアプリケーションに必要なデータがダウンロード出来ませんでした。必要のないデータを削除してから再度お試し下さい。" );
                            CodecUtils.showDialog( activity, dialogIdBase + 24, args );
                        } else {
                            // ダウンロード開始確認ダイアログ表示
                            Bundle args = new Bundle();
                            // Equal values mean nothing has been downloaded yet, so the full size
                            // is shown. Otherwise the message labels the size as the remaining
                            // part.
                            if( remainingSize == totalSize ) {
                                args.putString( "message", "アプリケーションに必要なデータをダウンロードします。よろしいですか？\n\nダウンロード："+ formatSize(totalSize) +"\n空き容量:"+ formatSize(freeSpace) + "\n\nダウンロードには時間がかかることがあります。Wi-Fi 回線でのダウンロードを推奨します。");
                            } else {
                                args.putString( "message", "アプリケーションに必要なデータをダウンロードします。よろしいですか？\n\nダウンロード： 残り "+ formatSize(remainingSize) +"\n空き容量:"+ formatSize(freeSpace) + "\n\nダウンロードには時間がかかることがあります。Wi-Fi 回線でのダウンロードを推奨します。");
                            }
                            CodecUtils.showDialog( activity, dialogIdBase + 23, args );
                        }
                    }
                } else if( state == 4 ) {
                    // download completed
                    dismissProgress();
                    unbindAndStop(context);
                    Bundle args = new Bundle();
                    args.putString( "message", "ダウンロードが完了しました！" );
                    CodecUtils.showDialog(activity, dialogIdBase+20, args );
                } else if( state == 5 ) {
                    // error
                    dismissProgress();
                    // The error text is copied before unbindAndStop nulls service.
                    lastError = service.getErrorMessage();
                    unbindAndStop(context);
                    Bundle args = new Bundle();
                    args.putString( "message", lastError );
                    CodecUtils.showDialog(activity, dialogIdBase+21, args );
                } else if( state == 6 ) {
                    // cancelled
                    dismissProgress();
                    unbindAndStop(context);
                    Bundle args = new Bundle();
                    args.putString( "message", "ダウンロードをキャンセルしました。" );
                    CodecUtils.showDialog(activity, dialogIdBase + 22, args );
                } else if( state == 7 ) {
                    // Finishes silently by calling onSuccess directly, without a result dialog.
                    dismissProgress();
                    unbindAndStop(context);
                    callback.onSuccess();
                }
            }
        }
    }
	
}
