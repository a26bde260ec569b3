/*
 * Declares the app's Application subclass, which inherits all its behaviour from BaseApplication
 * unchanged.
 */
package com.syvoto.YZHpatient;

import com.syvoto.library.BaseApplication;

public class PatientApplication extends BaseApplication {
}
