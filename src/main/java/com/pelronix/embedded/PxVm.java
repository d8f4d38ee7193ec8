package com.pelronix.embedded;

import com.pelronix.embedded.Native.PxEmbedNative;

/**
 * 引擎虚拟机，每个虚拟机一个编号
 * {@code PxVm} objects are used to perform lua vm operations, to create a vm need to call Init
 */
public class PxVm{
    /**
     * Holds the native VM handle; any value <= 0 means no VM exists, and every method below checks
     * for > 0 before calling into native code.
     */
    private int mIntPxVmId = 0;
    private IPxVmListener mIPxVmListener = null;

    /**
     * 设置虚拟机回调，若无需回调传NULL
     * @param listener 回调接口
     *                 Set the virtual machine callback, if no callback, pass NULL
     */
    public void SetPxVmListener(IPxVmListener listener) {
        mIPxVmListener = listener;
    }

    /**
     * 仅主线程调用，创建虚拟机
     * Call only the main thread, create a virtual machine
     * @param unSafe 是否开启危险库（可直接调用java调用多线程等）
     *               Whether to start the dangerous library (can directly call java to call multithreading, etc.)
     * @param fmx fmx 模块，PAAT_FMX_ALL,动画模块多个渲染模块公用一个文件夹的pxm，PAAT_FMX_MTI 独立文件夹，多个动画模块（仅文件夹存在的）叠加渲染
     *            fmx module, PAAT_FMX_ALL, the animation module renders multiple pxm in a shared folder, PAAT_FMX_MTI independent folder, and multiple animation modules (only the folder exists) are superimposed and rendered
     */
    public void Init(boolean unSafe, int fmx){
        // Calling Init again while a VM exists is ignored, so a second Init never leaks or
        // replaces a VM; the listener must be set before this call to reach the native side.
        if (mIntPxVmId <= 0) {
            mIntPxVmId = PxEmbedNative.ScriptVMCreate(mIPxVmListener, unSafe, false, fmx);
        }
    }

    /**
     * 仅主线程调用，创建虚拟机
     * Call only the main thread, create a virtual machine
     * @param unSafe 是否开启危险库（可直接调用java调用多线程等）
     *               Whether to start the dangerous library (can directly call java to call multithreading, etc.)
     * @param usingLion 是否使用gc狮，脚本变量表使用率较高且仅在主线程单线程更新的，建议开启
     *                  Whether to use gc lion, the usage rate of the script variable table is high and it is only updated in the main thread, it is recommended to enable
     * @param fmx fmx 模块，PAAT_FMX_ALL,动画模块多个渲染模块公用一个文件夹的pxm，PAAT_FMX_MTI 独立文件夹，多个动画模块（仅文件夹存在的）叠加渲染
     *            fmx module, PAAT_FMX_ALL, the animation module renders multiple pxm in a shared folder, PAAT_FMX_MTI independent folder, and multiple animation modules (only the folder exists) are superimposed and rendered
     */
    public void Init(boolean unSafe, boolean usingLion, int fmx){
        // Same guard as the other Init: only the first successful call creates a VM, and later
        // calls keep the existing id.
        if (mIntPxVmId <= 0) {
            mIntPxVmId = PxEmbedNative.ScriptVMCreate(mIPxVmListener, unSafe, usingLion, fmx);
        }
    }

    /**
     * 获取虚拟机编号
     * Get the virtual machine number
     * @return >0 success <=0 not created
     */
    public int VmId(){
        return mIntPxVmId;
    }

    /**
     * 虚拟机事件帧消息收集，绑定到主线程的刷新上，收集到异步线程的的事件并在主线程执行，执行lua的帧循环
     * @return >=0 success <0 fail
     */
    public int Tick() {
        // Without a VM this returns -1 and logs nothing, because Tick is called on every frame and
        // logging there would flood the log.
        if (mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMFrameTick(mIntPxVmId);
        }
        return -1;
    }

    /**
     * 执行指定路径脚本
     * @param strFile 可以对应平台的任意路径
     * @param idx 执行脚本后返回值压入堆栈的位置
     * @return >=0 success <0 fail
     */
    public int DoFile(String strFile, int idx) {
        if (mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMDoFile(mIntPxVmId, strFile, idx);
        } else {
            PxLog.Error("PxVm DoFile vm not init!!!!!");
        }
        return -1;
    }

    /**
     * 执行脚本buffer
     * @param strBuffer 脚本字节流
     * @param strChunkName 脚本名
     * @param lzo 脚本是否使用lzo压缩
     * @param idx 执行脚本后返回值压入堆栈的位置
     * @return 始终返回-1
     */
    public int DoBuffer(byte[] strBuffer, String strChunkName, boolean lzo, int idx) {
        if (mIntPxVmId > 0) {
            // The native result is discarded, so callers always get -1 here and cannot use the
            // return value to tell success from failure.
            PxEmbedNative.ScriptVMDoBuffer(mIntPxVmId, strBuffer, strChunkName, lzo, idx);
        } else {
            PxLog.Error("PxVm DoBuffer vm not init!!!!!");
        }
        return -1;
    }

    /**
     * 虚拟机事件帧消息收集，收集事件并在主线程执行，执行lua的帧循环,使用特定虚拟机的消息栈，发送全部模块可用
     * @param strEvent 消息内容
     *                 Message content
     * @return >=0 success <0 fail
     */
    public int PostMessage(String strEvent) {
        if (mIntPxVmId > 0) {
            // The VM id is passed again as the queue argument, so this overload posts to the queue
            // numbered after the VM itself rather than queue 0.
            return PxEmbedNative.ScriptVMPostMessage(mIntPxVmId, strEvent, mIntPxVmId);
        } else {
            PxLog.Error("PxVm PostMessage vm not init!!!!!");
            return -1;
        }
    }

    /**
     * 虚拟机事件帧消息收集，收集事件并在主线程执行，执行lua的帧循环,使用特定虚拟机的消息栈，发送全部模块可用
     * @param strEvent 消息内容
     *                 Message content
     * @param queue 顺序消息队列(一般业务使用0传参请勿乱传)
     *              Sequential message queue (generally used for business, 0 parameters, please do not pass randomly)
     * @return >=0 success <0 fail
     */
    public int PostMessage(String strEvent, int queue) {
        if (mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMPostMessage(mIntPxVmId, strEvent, queue);
        } else {
            PxLog.Error("PxVm PostMessage vm not init!!!!!");
            return -1;
        }
    }

    /**
     * 虚拟机事件帧消息收集，收集事件并在主线程执行，执行lua的帧循环,使用特定虚拟机的消息栈，发送全部模块可用
     * @param strEvent 消息内容
     *                 Message content
     * @return >=0 success <0 fail
     */
    public int PostMessageThreadSafe(String strEvent) {
        if (mIntPxVmId > 0) {
            // Thread-safe variant of PostMessage; like the one-argument PostMessage, it uses the
            // VM id as the queue.
            return PxEmbedNative.ScriptVMPostMessageSafeThread(mIntPxVmId, strEvent, mIntPxVmId);
        } else {
            PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
            return -1;
        }
    }

    /**
     * 虚拟机事件帧消息收集，收集事件并在主线程执行，执行lua的帧循环,使用特定虚拟机的消息栈，发送全部模块可用
     * @param strEvent 消息内容
     *                 Message content
     * @param queue 顺序消息队列(一般业务使用0传参请勿乱传)
     *              Sequential message queue (generally used for business, 0 parameters, please do not pass randomly)
     * @return >=0 success <0 fail
     */
    public int PostMessageThreadSafe(String strEvent, int queue) {
        if (mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMPostMessageSafeThread(mIntPxVmId, strEvent, queue);
        } else {
            PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
            return -1;
        }
    }

    /**
     * 执行消息同步，执行lua的帧循环,使用特定虚拟机的事件栈,发送到全部模块，直到有模块返回结果、或者发送到全部对象任意一个存活
     * !!最好使用Post系列方法发送事件，只有必须由某个模块返回东西时用
     */
    public String SendMessage(String strEvent, int queue) {
        if (mIntPxVmId > 0) {
            // The VM id is passed as the context id, so the message targets the VM's own context;
            // on failure callers get an empty string rather than null.
            return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, strEvent, mIntPxVmId, queue);
        } else {
            PxLog.Error("PxVm SendMessage vm not init!!!!!");
            return "";
        }
    }

    /**
     * 执行消息同步，执行lua的帧循环,使用特定虚拟机的事件栈,发送到全部模块，直到有模块返回结果、或者发送到全部对象任意一个存活
     * !!最好使用Post系列方法发送事件，只有必须由某个模块返回东西时用
     */
    public String SendMessage(String strEvent, int ctxId, int queue) {
        if (mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, strEvent, ctxId, queue);
        } else {
            PxLog.Error("PxVm SendMessage vm not init!!!!!");
            return "";
        }
    }

    /**
     * 执行消息同步，执行lua的帧循环,使用特定虚拟机的事件栈,发送到全部模块，直到有模块返回结果、或者发送到全部对象任意一个存活
     * !!最好使用Post系列方法发送事件，只有必须由某个模块返回东西时用
     */
    public String SendMessageSafeThread(String strEvent, int queue) {
        if (mIntPxVmId > 0) {
            // Same as SendMessage, using the thread-safe native entry point, with the VM id as the
            // context id.
            return PxEmbedNative.ScriptVMSendMessageSafeThread(mIntPxVmId, strEvent, mIntPxVmId, queue);
        } else {
            PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
            return "";
        }
    }

    /**
     * 执行消息同步，执行lua的帧循环,使用特定虚拟机的事件栈,发送到全部模块，直到有模块返回结果、或者发送到全部对象任意一个存活
     * !!最好使用Post系列方法发送事件，只有必须由某个模块返回东西时用
     */
    public String SendMessageSafeThread(String strEvent, int ctxId, int queue) {
        if (mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMSendMessageSafeThread(mIntPxVmId, strEvent, ctxId, queue);
        } else {
            PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
            return "";
        }
    }

    /**
     * 绑定虚拟机到当前线程
     * Bind the virtual machine to the current thread
     */
    public boolean AttachCurrentThread() {
        if (mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMAttachCurrentThread(mIntPxVmId);
        } else {
            PxLog.Error("PxVm AttachCurrentThread vm not init!!!!!");
            return false;
        }
    }

    /**
     * 解除虚拟机与当前线程的绑定
     * Unbind the virtual machine from the current thread
     */
    public boolean DetachCurrentThread() {
        if (mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMDetachCurrentThread(mIntPxVmId);
        } else {
            // The log text names SendMessage although this is DetachCurrentThread, so search the
            // log for that text when tracing detach failures.
            PxLog.Error("PxVm SendMessage vm not init!!!!!");
            return false;
        }
    }

    /**
     * 关闭虚拟机逻辑
     * Close the virtual machine logic
     * @param idx 执行后返回值压入堆栈的位置
     * @return <0 Error
     */
    public int Close(int idx) {
        if (mIntPxVmId > 0) {
            // Close leaves the id set, so Destroy can still run afterwards, as the Destroy doc
            // recommends.
            return PxEmbedNative.ScriptVMFrameClose(mIntPxVmId, idx);
        } else {
            PxLog.Error("PxVm Close vm not init!!!!!");
            return -1;
        }
    }

    /**
     * 虚拟机清理逻辑，建议调用Close接口再调用本接口
     * Virtual machine cleaning logic, it is recommended to call the Close interface and then call this interface
     * @param idx 执行后返回值压入堆栈的位置
     * @return >=0 success <0 fail
     */
    public int Destroy(int idx) {
        int iRet = -1;
        if (mIntPxVmId > 0) {
            iRet = PxEmbedNative.ScriptVMDestroy(mIntPxVmId, idx);
            // The id is reset whatever the native result is, so a failed destroy still leaves this
            // object unusable until Init is called again, and Init may create a new VM.
            mIntPxVmId = 0;
        } else {
            PxLog.Error("PxVm Destroy vm not init!!!!!");
        }
        return iRet;
    }
};
