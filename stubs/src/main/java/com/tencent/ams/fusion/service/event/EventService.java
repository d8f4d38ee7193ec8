// Stand-in for the fusion splash SDK's event service, outside code: where report events are posted.
package com.tencent.ams.fusion.service.event;

import com.tencent.ams.fusion.service.event.impl.ReportEvent;

public interface EventService {
    void postEvent(ReportEvent event);
}
