/*
 * Static event entry point; dispatchEvent returns without using its event type or content.
 */
package com.tencent.gcloud.gpm.qcc;

public class EventDispatcher {

  public static void dispatchEvent(int eventType, String content) {
  }
}
