/*
 * Wraps a buffer so that running this Runnable writes the buffer's current text to the
 * UpdateComposite details output.
 */
package com.pelviza.packagemanager.core;

import com.pelviza.packagemanager.ui.controls.UpdateComposite;

class InstallationAppenderThreadClosure implements Runnable {

	final Installation.AppenderThread appenderThread;

	private final StringBuffer stringBuffer;

	InstallationAppenderThreadClosure(Installation.AppenderThread thread, StringBuffer buffer) {
		appenderThread = thread;
		stringBuffer = buffer;
	}

	@Override
	public void run() {
		UpdateComposite.writeDetails(stringBuffer.toString());
	}
}
