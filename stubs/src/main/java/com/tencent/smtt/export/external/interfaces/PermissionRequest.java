// Stand-in for the X5 permission request (com.tencent.smtt.export.external.interfaces, outside code): a page's request for device resources.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface PermissionRequest {
    Uri getOrigin();

    String[] getResources();

    void grant(String[] resources);

    void deny();
}
