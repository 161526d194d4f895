// Stand-in for App Inventor's annotation of the same name: only the elements that GridCardView sets.
package com.google.appinventor.components.annotations;

public @interface DesignerComponent {
    int version();
    com.google.appinventor.components.common.ComponentCategory category();
    String description();
    boolean nonVisible();
    String iconName();
}
