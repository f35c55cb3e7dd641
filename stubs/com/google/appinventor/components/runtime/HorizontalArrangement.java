// Stand-in for App Inventor, the host program, which no registry here serves: only what GifView uses.
// Its view is a horizontal LinearLayout, added to its Screen's content: arrangements added before it stay shown.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

/**
 * No properties or blocks here, unlike App Inventor's HorizontalArrangement.
 */
public class HorizontalArrangement {
	private final LinearLayout layout;

	public HorizontalArrangement(ComponentContainer container) {
		layout = new LinearLayout(container.$context());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		container.$form().addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public View getView() {
		return layout;
	}
}
