/*
 * Numbers the JSON commands exchanged between the launcher, windows, the render process, Puerts
 * and EntryLite. Each direction uses its own block of ten thousand, for example 40001-40006 for
 * launcher to EntryLite. The integer travels in a message's "cmd" field, and fromValue maps it
 * back to a constant.
 */
package com.pelronix.entrylite;

enum ECommand {
    // native或webproxy收到消息
    G_SEND_MESSAGE_TO_APP(10001),

    // 窗口到启动器消息
    W2S_SEND_MSG_TO_GAME(20001),        // 向渲染进程发消息
    W2S_SEND_MSG_TO_WINDOW(20002),      // 向窗口发消息
    W2S_RPC_CALL(20003),                // 窗口向渲染进程发起rpc调用
    W2S_INFORM_CLOSE(20004),            // 通知启动器自己进程即将关闭
    W2S_OPEN_NEW(20005),                // 打开新窗口

    // 启动器到窗口消息
    S2W_SEND_MESSAGE_TO_WINDOW(30001),  // 启动器向其他窗口发消息，窗口跳转
    S2W_RPC_CALL(30002),                // 渲染进程向窗口发起rpc调用
    S2W_RPC_CALL_RET(30003),            // 渲染进程向窗口发起rpc调用，窗口返回结果
    S2W_REQUEST_CLOSE(30004),           // 渲染进程主动关闭窗口
    S2W_RPC_REMOVE_CACHED_FUNC(30005),  // 渲染进程移除缓存函数

    // 启动器到EntryLite消息
    S2E_SDK_INITIALIZED(40001),
    S2E_ON_CGI_PROCESS_COMPLETE(40002),
    S2E_START_PUERTS_VM(40003),
    S2E_PREPARE_GCRP_RES(40004),
    S2E_PERFORM_ENTRY_ACTION(40005),
    S2E_SEND_RESPONSE(40006),

    // Puerts到启动器消息
    P2S_RPC_CALL(50001),

    // 启动器到Puerts消息
    S2P_RPC_CALL(60001),
    S2P_RPC_CALL_RET(60002),            // 上层向渲染进程发起rpc调用，渲染进程返回结果
    S2P_RPC_REMOVE_CACHED_FUNC(60003),  // 上层移除渲染进程缓存函数
    S2P_MOUNT_AND_EXEC_APP(60004),

    // EntryLite到启动器消息
    E2S_EXEC_URL(70001),
    E2S_ENTRY_ACTION_CALLBACK(70002),

    // 窗口到entry消息
    W2E_RESET_RENDER_SCALE(80001),
    W2E_ENABLE_ABS_MOUSE_POS_UPDATE(80002),

    // entry到窗口消息
    E2W_UPDATE_VIEW_RECT_INFO(90001), // 渲染区域信息更新
    E2W_UPDATE_MONITOR_INFO(90002),
    E2W_UPDATE_ABS_MOUSE_POSITION(90003),
    E2W_UPDATE_GAME_RESOLUTION(90004),

    /**
     * Returned for any value that matches no constant; -1 falls outside every block.
     */
    INVALID(-1);

    private final int value;
    ECommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over values() that returns the first match; every code is distinct, and unknown
     * codes such as 0 or 40007 yield INVALID.
     */
    public static ECommand fromValue(int value) {
        for (ECommand cmd : values()) {
            if (cmd.getValue() == value) {
                return cmd;
            }
        }
        return INVALID;
    }
}
