// Stand-in for App Inventor's ComponentCategory: only the category that GridCardView names.
package com.google.appinventor.components.common;

public enum ComponentCategory {
    EXTENSION
}
