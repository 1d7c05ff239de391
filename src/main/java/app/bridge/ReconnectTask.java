package app.bridge;

import com.xiaomi.push.service.S_2;

import java.util.TimerTask;

public final class ReconnectTask extends TimerTask {
	public final Object target;
	public final int kind;

    public ReconnectTask(int kind,Object target){
		super();
		this.kind=kind;
		this.target=target;
    }

    @Override
    public final void run(){
    	final int kind=this.kind;
    	// Kind 0 holds a PushConnection and connects with no initial message. Other kinds hold an
    	// S_2 whose b is the connection.
    	switch((int)kind){
    	default:
			S_2 callback=(S_2)this.target;
			((PushConnection)callback.b).sendPending();
			String str=((PushConnection)callback.b).activity.extraText;
			// Push registration runs only while no device token is stored, either null or empty.
			if(str==null||("".equals(str))){
				((PushConnection)callback.b).activity.fileChooserHandler.registerPush();
			}
			return;
    	case 0:
    		PushConnection pushConnection=((PushConnection)this.target);
    		pushConnection.connect(null);
    		return;
		}
	}
}
