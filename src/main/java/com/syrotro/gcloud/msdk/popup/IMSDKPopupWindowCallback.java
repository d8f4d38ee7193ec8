package com.syrotro.gcloud.msdk.popup;

/**
 * Result of a popup run: the action the player took on the last dialog (or the cancel that
 * stopped the run), with the message the dialog gave.
 */
public interface IMSDKPopupWindowCallback {

    void onComplete(Action action, String message);

    enum Action {
        CANCEL,
        SKIP,
        COMMIT,
        ERROR;

        /** The action a web page names in its prompt, in any case; an unknown name is ERROR. */
        public static Action valueOfString(String name) {
            for (Action action : values()) {
                if (action.name().equalsIgnoreCase(name)) {
                    return action;
                }
            }
            return ERROR;
        }
    }
}
