package com.tencent.ams.fusion.widget.cny2025.twist;

/**
 * What the CNY twist view tells its host about the interaction.
 */
public interface ICNYTwistViewListener {
    void onInteractStart();

    void onInteractProgress(float rotation, int currentProgress);

    void onBackInteractProgress(float rotation, int currentProgress);

    /** Called once, with true, when the phone has been turned and turned back. */
    void onInteractResult(boolean success);

    void onSensorError();
}
