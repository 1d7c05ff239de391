/*
 * Chrome client that sends page console output to the log, asks the user before granting page
 * permission requests, and opens a system chooser for file inputs. Before starting the chooser, it
 * stores the page's ValueCallback in fileChooserHandler.fileCallback, and it clears the callback
 * again if no app can take the intent.
 */
package app.bridge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.duitalk.android.MainActivity;

public final class WebChromeHandler extends WebChromeClient {
    public final WebBridge host;
	public WebChromeHandler(WebBridge host){
		super();
		this.host=host;
	}

	// 将网页控制台消息写入日志
    @Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage){
		Log.i("MyApplication",consoleMessage.message()+" -- From line "+consoleMessage.lineNumber()+" of "+consoleMessage.sourceId());
		// True marks the message handled, so the WebView does not log it again.
		return true;
	}

	// 经用户确认后授予网页请求的权限
    @Override
	public final void onPermissionRequest(final PermissionRequest request){
		new AlertDialog.Builder((MainActivity)this.host.activity)
			.setMessage(request.getOrigin()+" 请求使用: "+TextUtils.join(", ",request.getResources()))
			.setPositiveButton("允许",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					// Allow grants every resource the page asked for.
					request.grant(request.getResources());
				}
			})
			.setNegativeButton("拒绝",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					request.deny();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog){
					// Back or an outside tap also denies, so the request always gets an answer.
					request.deny();
				}
			})
			.show();
	}

    @Override
	public final boolean onShowFileChooser(WebView w,ValueCallback cb,FileChooserParams params){
		// A callback still held from an earlier chooser is answered with null before being
		// replaced, so that page request is not left open.
		if(((MainActivity)host.activity).fileChooserHandler.fileCallback!=null){
			((MainActivity)host.activity).fileChooserHandler.fileCallback.onReceiveValue(null);
			((MainActivity)host.activity).fileChooserHandler.fileCallback=null;
		}
		((MainActivity)host.activity).fileChooserHandler.fileCallback=cb;
		Intent intent=params.createIntent();
		try{
			String[] accepts=params.getAcceptTypes();
			if(accepts[0].indexOf("image")==0){
				intent.setType("image/*");
			}else{
				// No accept attribute gives "", which no app matches; any type is offered then.
				intent.setType(accepts[0].isEmpty()?"*/*":accepts[0]);
			}
			// The full accept list goes along as an extra, so the picker can offer every listed
			// type.
			intent.putExtra("android.intent.extra.MIME_TYPES",accepts);
			// 多选模式
			if(params.getMode()==FileChooserParams.MODE_OPEN_MULTIPLE){
				intent.putExtra("android.intent.extra.ALLOW_MULTIPLE",true);
			}
			((MainActivity)host.activity).startActivityForResult(Intent.createChooser(intent,"选择文件"),10000);
			return true;
		}
		catch(ActivityNotFoundException e){
			((MainActivity)host.activity).fileChooserHandler.fileCallback=null;
			Toast.makeText((MainActivity)host.activity,"无法打开文件选择器",Toast.LENGTH_LONG).show();
			// False tells the WebView no chooser is shown and the callback will not be called,
			// which is why it was cleared.
			return false;
		}
	}
}
