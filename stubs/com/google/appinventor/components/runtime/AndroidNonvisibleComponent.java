// Stand-in for App Inventor, the host program, which no registry here serves: only what GifView uses.
package com.google.appinventor.components.runtime;

public abstract class AndroidNonvisibleComponent {
	/**
	 * Ignores form, unlike App Inventor, which keeps it in a form field.
	 */
	protected AndroidNonvisibleComponent(Form form) {
	}
}
