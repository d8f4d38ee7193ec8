package com.qq.e.comm.plugin.base.ad.clickcomponent.chain;

import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;
import com.qq.e.comm.plugin.base.ad.model.BaseAdInfo;

import org.json.JSONObject;

/**
 * One node of the click chain. process() runs the node when it applies and hands its result code to the chain:
 * 1 the jump ended here, 2 and 3 the next node, 4 the c2s path, 5 the H5 landing page in the click's landing page
 * URL. A node that does not apply passes to the next one.
 */
public abstract class AbsJumpNode {

    protected final ClickInfo clickInfo;
    protected final JSONObject adInfo;
    protected final BaseAdInfo adData;
    protected final String tag;

    public AbsJumpNode(ClickInfo info) {
        clickInfo = info;
        adInfo = info != null ? info.getAdInfo() : null;
        adData = info != null ? info.getAdModel() : null;
        tag = getClass().getSimpleName();
    }

    protected abstract boolean isApplicable();

    /**
     * Runs the node on the calling thread and returns its result code.
     */
    public abstract int handle(JumpCallback callback);

    public void process(JumpCallback callback) {
        if (!isApplicable()) {
            callback.onJumpNext(this);
            return;
        }
        switch (handle(callback)) {
            case 1:
                callback.onJumpOut(this);
                break;
            case 4:
                callback.onJumpC2s(this);
                break;
            case 5:
                callback.onJumpH5(this, clickInfo.getLandingPageUrl());
                break;
            default:
                callback.onJumpNext(this);
                break;
        }
    }

    /**
     * Where the chain goes after a node.
     */
    public interface JumpCallback {
        void onJumpOut(AbsJumpNode node);

        void onJumpNext(AbsJumpNode node);

        void onJumpC2s(AbsJumpNode node);

        void onJumpH5(AbsJumpNode node, String landingPageUrl);
    }
}
