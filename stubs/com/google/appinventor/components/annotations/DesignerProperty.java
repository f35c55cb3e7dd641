// Stand-in for App Inventor, the host program, which no registry here serves: only what GifView uses.
package com.google.appinventor.components.annotations;

public @interface DesignerProperty {
	String defaultValue();
	String editorType();
}
