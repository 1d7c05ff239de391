package app.bridge;

import com.xiaomi.push.service.PushSocketListener;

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
    	// Kind 0 holds a PushConnection and connects with no initial message. Other kinds hold a
    	// PushSocketListener of the connection.
    	switch(this.kind){
    	default:
			PushConnection connection=((PushSocketListener)this.target).connection;
			connection.sendPending();
			String token=connection.activity.extraText;
			// Push registration runs only while no device token is stored, either null or empty.
			if(token==null||("".equals(token))){
				connection.activity.fileChooserHandler.registerPush();
			}
			return;
    	case 0:
    		PushConnection pushConnection=((PushConnection)this.target);
    		pushConnection.connect(null);
    		return;
		}
	}
}
