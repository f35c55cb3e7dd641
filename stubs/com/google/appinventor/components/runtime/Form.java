// Stand-in for App Inventor, the host program, which no registry here serves: only what GifView uses.
// The Screen: an Activity that is its own container.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.Context;

public class Form extends Activity implements ComponentContainer {
	public Form $form() {
		return this;
	}

	public Context $context() {
		return this;
	}
}
