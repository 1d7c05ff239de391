/*
 * Keeps one WebSocket to the push service, with a queue of outgoing text messages in front of it.
 * enqueue puts a message at the front of pendingMessages, dropping an older queued message of the
 * same sync or token kind. It then either opens the socket through connect or drains the queue
 * through sendPending, which sends from the back so the oldest goes first. connect builds the
 * client once, reads uid and sid from the login config and appends device and token details to the
 * socket URL. scheduleReconnect tears the socket down and schedules a new connect on the shared
 * timer after a randomized backoff; updateToken records the newest push token, queues it and
 * replays itself ten seconds later.
 */
package app.bridge;

import http.HttpClient;
import http.SocketClientBuilder;
import http.SocketHandle;
import httputil.DurationConfig;
import websocket.SocketSession;

import com.duitalk.android.MainActivity;
import com.xiaomi.push.service.PushSocketListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送连接管理
 * 负责 Socket 连接、重连、消息发送
 */
public final class PushConnection {
	public MainActivity activity;
	public SocketHandle socket;
	public HttpClient client;

	/**
	 * Set at the start of connect and reset when it bails out or fails to start the socket, or by
	 * scheduleReconnect; it stays set after a successful start and blocks a second attempt.
	 */
	public boolean connecting;
	public int retryCount;
	/**
	 * Timestamp of the last accepted token; updateToken ignores calls with an older timestamp.
	 */
	public long lastTokenTime;
	public String pendingToken;
	public ArrayList pendingMessages;
	/** One timer thread runs every reconnect and token replay. */
	public final Timer timer=new Timer(true);

	public final void scheduleReconnect(){
		// Queued messages are discarded, not carried over to the next socket.
		this.pendingMessages.clear();
		if(this.socket!=null){
			((SocketSession)this.socket).close(1000,"正常关闭");
		}
		this.connecting=false;
		// Clearing socket lets the next connect pass its first guard.
		this.socket=null;
		// 递增的随机退避
		this.retryCount++;
		// Delay is 1000 ms plus a random value below retryCount*2000: the first retry waits
		// 1000–2999 ms, the third 1000–6999 ms.
		int maxDelay=this.retryCount*2000;
		long delay=1000+new Random().nextInt(maxDelay);
		// Kind 0 makes ReconnectTask call connect(null) on this connection.
		timer.schedule(new ReconnectTask(0,this),delay);
	}

	public final void sendPending(){
		// The loop stops as soon as socket becomes null, leaving the rest queued.
		while(this.socket!=null&&this.pendingMessages.size()>0){
			// Taking the last element sends in arrival order, since enqueue inserts at index 0.
			String msg=(String)this.pendingMessages.remove(this.pendingMessages.size()-1);
			// send message
			SocketSession socketSession=(SocketSession)this.socket;
			Intrinsics.checkNotNullParameter(msg,"text");
			// 1 is the WebSocket text-frame opcode.
			socketSession.send(1,ByteString.encodeUtf8(msg));
		}
	}

	@android.webkit.JavascriptInterface
	public final void enqueue(String msg){
		// Only a message starting with one of the three prefixes replaces a queued one; for
		// example, a new chat_to_sync drops the first queued chat_to_sync, and all other messages
		// are kept.
		int oldIndex=-1;
		int idx=msg.indexOf("[\"notice_to_sync");
		ArrayList pendingMessages=this.pendingMessages;
		if(idx==0){
			for(int i=0;i<pendingMessages.size();i++){
				String existing=(String)pendingMessages.get(i);
				if(existing.indexOf("[\"notice_to_sync")==0){
					oldIndex=i;
					break;
				}
			}
			if(oldIndex>=0){
				pendingMessages.remove(oldIndex);
			}
		}else{
			idx=msg.indexOf("[\"chat_to_sync");
			if(idx==0){
				for(int i=0;i<pendingMessages.size();i++){
					String existing=(String)pendingMessages.get(i);
					if(existing.indexOf("[\"chat_to_sync")==0){
						oldIndex=i;
						break;
					}
				}
				if(oldIndex>=0){
					pendingMessages.remove(oldIndex);
				}
			}else{
				idx=msg.indexOf("[\"device_set_token");
				if(idx==0){
					for(int i=0;i<pendingMessages.size();i++){
						String existing=(String)pendingMessages.get(i);
						if(existing.indexOf("[\"device_set_token")==0){
							oldIndex=i;
							break;
						}
					}
					if(oldIndex>=0){
						pendingMessages.remove(oldIndex);
					}
				}
			}
		}
		// Queued even when a connect follows, so the message waits for the socket.
		pendingMessages.add(0,msg);
		if(this.socket==null){
			// The same message is also handed to connect as its initial message.
			connect(msg);
		}else{
			sendPending();
		}
	}

	public final void updateToken(String token,Long timeStamp){
		// Unboxing means timeStamp must not be null.
		long nowTime=timeStamp;
		// An equal timestamp passes, which lets the replay from TokenUploadTask through.
		if(this.lastTokenTime>nowTime){
			return;
		}
		String pendingToken=this.pendingToken;
		MainActivity activity=this.activity;
		if(pendingToken!=null){
			if(pendingToken.equals(activity.extraText)){
				this.pendingToken=null;
				return;
			}
		}
		activity.extraText=token;
		this.lastTokenTime=nowTime;
		this.pendingToken=null;
		try{
			JSONArray msgArr=new JSONArray();
			msgArr.put(0,"device_set_token");
			JSONObject msgData=new JSONObject();
			msgData.put("token",token);
			msgArr.put(1,msgData);
			enqueue(msgArr.toString());
		}catch(Exception e){
			System.out.println("error: "+e);
			return;
		}
		// The replay re-enters with the same token and timestamp every 10 s and queues the token
		// again each time; once a call with a later timestamp arrives, older replays stop at the
		// timestamp check.
		timer.schedule(new TokenUploadTask(this,token,timeStamp),10000);
	}

	@android.webkit.JavascriptInterface
	public final void connect(String initMsg){
		// Either guard ends the call while a socket exists or a start is under way.
		if(this.socket!=null)return;
		if(this.connecting)return;
		this.connecting=true;
		MainActivity activity=this.activity;
		JSONObject loginInfo=activity.loginController.getConfig();
		String uid=null;
		String sid=null;
		if(loginInfo!=null){
			uid=loginInfo.optString("uid",null);
			sid=loginInfo.optString("sid",null);
		}
		// Without a uid nothing connects, and the flag is reset so a later call can try again.
		if(uid==null||(uid.isEmpty())){
			this.connecting=false;
			return;
		}
		// The client is built once and reused on every reconnect: 15 s timeouts and a ping every
		// 20 s.
		if(this.client==null){
			SocketClientBuilder sb=new SocketClientBuilder();
			TimeUnit sec=TimeUnit.SECONDS;
			sb.pingIntervalMillis=DurationConfig.checkDuration("interval",20,sec);
			sb.connectTimeoutMillis=DurationConfig.checkDuration("timeout",15,sec);
			sb.writeTimeoutMillis=DurationConfig.checkDuration("timeout",15,sec);
			sb.readTimeoutMillis=DurationConfig.checkDuration("timeout",15,sec);
			sb.cookieJar(activity.localStore);
			this.client=new HttpClient(sb);
		}
		if(sid==null){
			// A missing sid makes the page run its kickoff script instead of connecting.
			android.support.v4.media.session.SessionScriptCaller.callScript(activity.webView,"kickoff","","");
			this.connecting=false;
			return;
		}
		String wsUrl=activity.prefs.getString("ws_base","wss://messaging.example/api/")+"?_sid="+sid+"&os=android&versionCode="+activity.prefs.getInt("vc",0);
		String fullUrl;
		try{
			fullUrl=wsUrl+"&sdk="+android.os.Build.VERSION.SDK_INT;
			// Brand and model are lowercased and URL-encoded.
			String brand=URLEncoder.encode(android.os.Build.BRAND.toLowerCase(),"UTF-8");
			fullUrl+="&brand="+brand;
			String model=URLEncoder.encode(android.os.Build.MODEL.toLowerCase(),"UTF-8");
			fullUrl+="&model="+model;
			if(activity.extraText!=null){
				if(!"".equals(activity.extraText)){
					fullUrl+="&token="+activity.extraText;
				}
			}
			if(activity.romVendor!=null){
				if(!"".equals(activity.romVendor)){
					String romVendor=URLEncoder.encode(activity.romVendor,"UTF-8");
					fullUrl+="&rom="+romVendor;
				}
			}
			String romVer=activity.romVersion;
			if(romVer!=null){
				if(!"".equals(romVer)){
					romVer=URLEncoder.encode(activity.romVersion,"UTF-8");
					fullUrl+="&romVer="+romVer;
				}
			}
		}catch(Exception e){
			// An encoding failure abandons this attempt without scheduling a retry.
			this.connecting=false;
			e.printStackTrace();
			return;
		}
		try{
			Request.Builder srb=new Request.Builder();
			srb.url(fullUrl);
			Request req=srb.build();
			// The listener receives this connection and initMsg.
			this.client.newWebSocket(req,new PushSocketListener(this,initMsg));
		}catch(Exception e){
			e.printStackTrace();
			this.connecting=false;
		}
	}
}
