/*
 * Adds nothing to FileProvider; its own class allows a separate provider declaration.
 */
package com.syrotro.gcloud.msdk.pelronix.system;

import android.support.v4.content.FileProvider;

public class SystemFileProvider extends FileProvider {

}
