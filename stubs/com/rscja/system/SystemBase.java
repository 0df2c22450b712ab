package com.rscja.system;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the base of the system-management classes (vendor code; not served), which hands
 * each command text to the device's management agent. Here the text is sent as a broadcast with
 * the action nexusrfid.rscja.CDM_COMMAND and the text in the extra "command".
 */
public class SystemBase {
	protected void sendCdmBroadcast(Context context, String command) {
		context.sendBroadcast(new Intent("nexusrfid.rscja.CDM_COMMAND").putExtra("command", command));
	}
}
