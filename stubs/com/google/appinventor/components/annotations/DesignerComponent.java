// Stand-in for App Inventor, the host program, which no registry here serves: only what GifView uses.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
	int version();
	String description();
	ComponentCategory category();
	boolean nonVisible();
	String iconName();
}
