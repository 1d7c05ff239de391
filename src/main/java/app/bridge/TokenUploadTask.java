/*
 * Timer task that replays PushConnection.updateToken with the token and timestamp captured when it
 * was scheduled, so the replay goes through the same timestamp check as a fresh call.
 */
package app.bridge;

import java.util.TimerTask;

public final class TokenUploadTask extends TimerTask {
	public final String token;
	public final Long timestamp;
	public final PushConnection connection;

	public TokenUploadTask(PushConnection connection, String token, Long timestamp) {
		super();
		this.connection = connection;
		this.token = token;
		this.timestamp = timestamp;
	}

	public final void run() {
		this.connection.updateToken(this.token,this.timestamp);
	}
}
