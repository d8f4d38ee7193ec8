package com.syrotro.gcloud.msdk.pelronix.webview;

import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

/**
 * The web view's name for the popup module's ResUtils, which looks resources up by name in the
 * app package (0 when the app holds none of that name and type).
 */
public class ResourceUtil extends ResUtils {
}
