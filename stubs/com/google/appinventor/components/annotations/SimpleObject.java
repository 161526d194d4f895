// Stand-in for App Inventor's annotation of the same name: only the elements that GridCardView sets.
package com.google.appinventor.components.annotations;

public @interface SimpleObject {
    boolean external();
}
