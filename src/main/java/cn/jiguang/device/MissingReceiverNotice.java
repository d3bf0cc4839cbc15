/*
 * Runnable that shows one long Toast with the given message through the application context;
 * posting it to the main looper is the caller's job, as Toast needs a looper thread.
 */
package cn.jiguang.device;

import android.content.Context;
import android.widget.Toast;

/** Tells the user a message (run on the main looper) when the app declares no PushReceiver to notify through. */
public final class MissingReceiverNotice implements Runnable {
	private final Context context;
	private final String message;

	public MissingReceiverNotice(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
