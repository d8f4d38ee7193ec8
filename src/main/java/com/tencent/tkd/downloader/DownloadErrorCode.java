package com.tencent.tkd.downloader;

/**
 * desc: 下载错误码定义.
 */
@NotProguard
public interface DownloadErrorCode {

    /*
     * @brief 未知异常
     **/
    int ERR_UNKNOWN = -1;

    //--------------------------------文件操作类错误---------------------------------------------

    /*
     * @brief 创建文件错误
     **/
    int ERR_CREATE_FILE = -300000;

    /*
     * @brief 重命名文件异常
     **/
    int ERR_RENAME_FILE = -300001;

    /*
     * @brief 关闭文件通道错误
     **/
    int ERR_FILE_CHANNEL_CLOSE = -300002;

    /*
     * @brief 设置文件写入位置错误
     **/
    int ERR_WRITE_POSITION_ERR = -300003;

    /*
     * @brief 文件通道只读
     **/
    int ERR_CHANNEL_READ_ONLY = -300004;

    /*
     * @brief 文件通道已经关闭
     **/
    int ERR_CHANNEL_IS_CLOSED = -300005;

    /*
     * @brief 其他的文件写入错误
     **/
    int ERR_WRITE_OTHER_ERR = -300006;

    /*
     * @brief 文件flush异常
     **/
    int ERR_WRITE_FLUSH_ERR = -300007;

    /*
     * @brief 文件close异常
     **/
    int ERR_WRITE_CLOSE_ERR = -300008;

    /*
     * @brief 打开临时文件错误
     **/
    int ERR_OPEN_TEMP_FILE = -300009;

    /*
     * @brief 磁盘空间不足
     **/
    int ERR_NO_SPACE = -300010;

    /*
     * @brief 文件不存在(被删除等)
     **/
    int ERR_NO_FILE = -300011;

    /*
     * @brief 只读系统
     **/
    int ERR_READ_ONLY_SYS = -300012;

    /*
     * @brief 设备忙
     **/
    int ERR_DEVICE_BUSY = -300013;

    /*
     * @brief 没有权限访问
     **/
    int ERR_ACCESS_DENY = -300014;

    //--------------------------------HTTP错误---------------------------------------------

    /*
     * @brief 连接断开
     **/
    int ERR_CONNECTION_LOST = -100500;

    /*
     * @brief 获取不到HTTP状态码
     **/
    int ERR_NO_STATUS_RET = -100002;

    /*
     * @brief 重定向过多（超过最大次数）
     **/
    int ERR_TOO_MANY_REDIRECTED = -100700;

    /*
     * @brief 获取不到rsp
     **/
    int ERR_NO_RSP = -100003;

    /*
     * @brief 重试过多（超过最大值）
     **/
    int ERR_TOO_MANY_RETRY = -100004;

    /*
     * @brief 服务端不支持Range请求
     **/
    int ERR_NOT_SUPPORT_RANGE = -100005;

    /*
     * @brief 偏移错误
     **/
    int ERR_OFFSET_ERR = -100001;

    /*
     * @brief 服务连接异常
     **/
    int ERR_SERVER_REFUSE = -100400;

    /**
     * @brief 服务请求连接超时
     **/
    int ERR_TIMEOUT = -100100;

    /*
     * @brief 不支持的地址
     **/
    int ERR_UNSUPPORTED_URL = -100200;

    /*
     * @brief URL指向的host无法访问
     **/
    int ERR_UNKNOWN_HOST = -100300;

    /*
     * @brief SSL安全连接异常
     **/
    int ERR_SSL_EXCEPTION = -120000;

    /*
     * @brief 资源不可用
     **/
    int ERR_RESOURCE_UNAVAILABLE = -100800;


    /***
     * @desc Java library的错误信息
     **/

    /*
     * @brief 找不到要下载的文件
     **/
    int ERR_FILE_NOT_FOUND = -110000;



    /***
     * @desc 逻辑错误
     **/

    int ERR_RUNNER_ERR = -400001;

    /**
     * Logic errors sit in the -400000 band, apart from the file (-300000), HTTP (-100000) and
     * SSL/library (-110000, -120000) bands. Only ERR_RUNNER_ERR from this band has a name in
     * DownloadErrorDetail's table.
     */
    int ERR_PROTOCOL_ERR = -400002;

    int ERR_OKHTTP_ERR = -400003;

    int ERR_HIJACK = -400004;

    int ERR_NON_RESUME_SKIP = -400005;

    /**
     * This is a bound, not an error. Positive codes below 1000 stand for raw HTTP status codes,
     * and DownloadErrorDetail.errToString tests the same limit of 1000.
     */
    int ERR_HTTP_MAX_ERR_CODE = 1000;

    //--------------------------------其他错误---------------------------------------------

    /*
     * @desc URL为空
     */
    int ERR_URL_IS_EMPTY = -10024;


    /*
     * @desc URL非法
     */
    int ERR_URL_IS_ILLEGAL = -10025;

    /***
     * @desc 非法参数
     */
    int ERR_ARGUMENT_IS_ILLEGAL = -10026;

    /*
     * @desc 无网络
     */
    int ERR_NO_NETWORK = -10027;
}
