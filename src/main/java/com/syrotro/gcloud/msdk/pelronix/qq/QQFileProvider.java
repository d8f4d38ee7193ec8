/*
 * FileProvider subclass with no added behaviour, giving a separately declarable provider class.
 */
package com.syrotro.gcloud.msdk.pelronix.qq;

import android.support.v4.content.FileProvider;

public class QQFileProvider extends FileProvider {
}
