/*
 * Builds every server URL from one host-and-port string that is read from the application's stored
 * preferences when the class loads. The HTTPS bases for uploads, shop services, property services
 * and version checks, and the WSS push address, are plain static strings computed from that host.
 * The getUrl methods append a relative endpoint path to one of those bases at call time. Changing
 * the host goes through setIP, which rewrites all the derived strings, so URLs built afterwards
 * point at the new server. The class also holds result codes, field-name keys and the relative
 * endpoint paths.
 */
package com.calvemex.estate.app;

import com.calvemex.estate.BaseApplication;

public class DConfig {

    public static final String IP1 = "192.168.22.223:8080";

    /**
     * Read once at class load, so BaseApplication.mInstance and its preference data must exist
     * before any DConfig member is first touched; later changes to the stored value are not seen
     * until setIP is called.
     */
    public static String IP = BaseApplication.mInstance.getSpData().getIp();


    /**照片上传*/
    public static String F_PHOTO_URL = "https://" + IP + "/mycell/upload";

    /**业主后台服务baseurl*/
    public static String F_BASE_URL = "https://" + IP + "/shopmycellapp/";
    /**物业服务baseurl*/
    public static String F_BASE_URL1 = "https://" + IP + "/mycellapp/";
    /**版本升级地址*/
    public static String F_VERSION_URL = "https://" + IP + "/mycellapp/owner/";

    /**推送服务的地址*/
    public static String wsuri = "wss://" + IP + "/mycellapp/messager;jsessionid=";
    /**
     * 服务端baseurl
     */
    public static String BASE_URL = "https://" + IP + "/shopmycellapp/";


//	************************************************成功失败状态码******************************************************
    public static final int F_SUC = 0; //成功
    /**
     * Success is 0, while failure and server error use the HTTP-style numbers 400 and 500.
     */
    public static final int F_FAIL = 400;//失败
    public static final int F_ERROR = 500;//服务器出现异常


//	************************************************字段******************************************************
    public static class Field {
        /**
         * Plain key strings; each value is the exact field-name text, such as headUrl in camel
         * case beside the lower-case rest.
         */
        public static String GENDER="gender";//  性别
        public static String AGE="age"; // 年龄
        public static String CODE="code"; // 验证码
        public static String MOBILEPHONE="mobilephone"; // 手机号码
        public static String PASSWORD="password"; // 密码
        public static String USERNAME="username"; // 用户名
        public static String USERID="userid"; //userid
        public static String SHOPID="shopid";
        public static String STATE="state";
        public static String CREATTIME="creattime";
        public static String EMAIL="email";
        public static String QQ="qq";
        public static String IDCARD="idcard";
        public static String NAME = "name";
        public static String HEADURL = "headUrl";

    }

    //************************************************所有接口******************************************************


    /**获取手机验证码*/
    public static final String getSMSCode = "property/employee/logonController/getCode.do";

    /**APP启动统计*/
    public static final String appStart = "owner/appStart/appStartController/add.do";

    /**登录*/
    public static final String login = "property/employee/logonController/login.do";

    /**公共登录*/
    public static final String login2 = "property/system/employeeController/login";

    /**
     * Endpoint paths are relative and have no leading slash, because every base above ends with
     * one; join them through the getUrl methods.
     */
    public static final String alter = "property/employee/logonController/edit.do";

    /**通过ID拿员工信息*/
    public static final String getUserInfoById = "property/employee/employeeController/getUserInfoById.do";
    /**通过code拿员工信息*/
    public static final String requestEmployee = "property/employee/logonController/returnEmployeeData.do";
    /**通过code拿报修列表*/
    public static final String orderMainList = "code/codeController/findWithNum.do";
    /**通过code拿员工列表*/
    public static final String orderUserList = "reservationServ/reservationServUserController/listAllUsersWithNum.do";

    public static final String updateEmployee = "property/employee/logonController/Employee.do";

    public static final String complaintList = "property/complaint/complaintController/list.do";

    /**修改手机号*/
    public static final String editPhone = "property/employee/logonController/editPhone.do";

    /**保洁、维修工单*/
    public static final String orderList = "property/reservationServ/reservationServController/list.do";
    /**保洁,维修 详情*/
    public static final String preOrderDetail = "property/reservationServ/reservationServController/details.do";
    /**改变状态*/
    public static final String change = "property/reservationServ/reservationServController/change.do";
    /**接单*/
    public static final String dispatcher = "property/reservationServ/reservationServController/dispatcher.do";
    /**删除单子*/
    public static final String delOrder = "property/reservationServ/reservationServController/delorder.do";
    /**缴费信息*/
    public static final String listFeeInfo = "cost/costController/wuyeFee.do";

    /**缴费类型*/
    public static final String listFeeType = "cost/costTypeController/listType.do";
    /**缴费记录*/
    public static final String listFee = "cost/costController/listfee.do";
    /**缴费记录详情*/
    public static final String listFeeDetail = "cost/costController/listfeeDetail.do";

    /**个人信息详情*/
    public static final String userInfoDetail = "property/houseManage/houseTypeController/details.do";

    /**版本更新查询接口*/
    public static final String updateRequest = "appSet/versionController/find.do";

    /**
     * 请求名获取接口地址 shop
     *
     * @param urlName 接口
     * @return 接口地址
     */
    public static String getUrl(String urlName) {
        return F_BASE_URL + urlName;
    }
    /**
     * 请求名获取接口地址 mycellapp
     *
     * @param urlName 接口
     * @return 接口地址
     */
    public static String getUrl3(String urlName) {
        return F_BASE_URL1 + urlName;
    }
    /**
     * 请求名获取接口地址
     *
     * @param urlName 接口
     * @return 接口地址
     */
    public static String getUrl1(String urlName) {
        // Joins onto /mycellapp/owner/, one level deeper than getUrl3, so the same path resolves
        // to a different server route.
        return F_VERSION_URL + urlName;
    }

    /**
     * Returns exactly what getUrl returns for the same name.
     */
    public static String getUrl2(String urlName) {
        return F_BASE_URL + urlName;
    }

    /**
     * Rebuilds every URL derived from the host in one step; fields not assigned here, such as IP1,
     * stay as they are. A null argument is concatenated as the text null.
     */
    public static void setIP(String ip) {
        IP = ip;
        F_PHOTO_URL = "https://" + IP + "/mycell/upload";
        F_BASE_URL = "https://" + IP + "/shopmycellapp/";
        F_BASE_URL1 = "https://" + IP + "/mycellapp/";
        F_VERSION_URL = "https://" + IP + "/mycellapp/owner/";
        // The push address ends at jsessionid=, so callers append the session id directly.
        wsuri = "wss://" + IP + "/mycellapp/messager;jsessionid=";
        BASE_URL = "https://" + IP + "/shopmycellapp/";
    }

    /**楼层列表*/
    public static final String listFloor = "control/houseManage/houseTypeController/listFloor.do";
}
