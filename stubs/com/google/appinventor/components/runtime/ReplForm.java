// Stand-in for App Inventor's ReplForm: the companion's Form, where an extension is tried live.
package com.google.appinventor.components.runtime;

public class ReplForm extends Form {
}
