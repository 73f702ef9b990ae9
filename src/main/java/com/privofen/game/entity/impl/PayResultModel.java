/*
 * Holds one payment outcome behind the PayResult interface, mixing order details a caller supplies
 * with fields that only setters fill in. The full constructor builds a local order record, while
 * PaymentNetwork2 passes PayResultModel.class to SuccessListener as the type its reply is parsed
 * into. Each field has a plain getter and the setters overwrite values with no validation, so a
 * field holds whatever the last writer or parser put there.
 */
package com.privofen.game.entity.impl;

import com.privofen.game.entity.PayResult;
import com.privofen.game.network.model.BaseModel;
import com.privofen.game.util.Utils;

public class PayResultModel extends BaseModel implements PayResult {
    private static final long serialVersionUID = -1520901082396831118L;
    /*支付状态*/
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILURE = "failure";
    public static final String STATUS_CANCEL = "cancel";
    /*支付宝模式支付*/
    public static final String TYPE_ALIPAY = "newalipay";
    /*微信app模式支付*/
    public static final String TYPE_WECHAT = "newwx";
    /*微信h5模式支付*/
    public static final String TYPE_WXH5 = "wxh5";
    /*qpay支付*/
    public static final String TYPE_QPAY = "qpay";

    /**
     * Defaults to false until setIsSuccess runs; the full constructor also leaves message, data,
     * token, userId, nickName, payTime and orderId at their defaults.
     */
    private boolean isSuccess;
    private String message;
    private String data;
    private String token;
    private String userId;
    private String nickName;
    private String payTime;
    private String status;
    private String orderId;
    private String createTime;
    private String orderName;
    private String orderDesc;
    private String discountInfo;
    private String type;
    private String tradeNo;
    /**
     * Amount as a whole number of cents, so 6.00 in the currency unit is 600; itemPrice and
     * itemCount sit beside it with no check that price times count matches.
     */
    private long moneyInCent;
    private long itemPrice;
    private long itemCount;

    public PayResultModel() {
    }

    /**
     * Builds a record for an order about to be paid; nothing here is checked, so null names or a
     * zero amount are stored as given.
     */
    public PayResultModel(long moneyInCent, String type, String tradeNo, String orderName, long itemCount,
                          long itemPrice, String disInfo, boolean isSingleModePay, String status) {
        this.moneyInCent = moneyInCent;
        this.type = type;
        this.tradeNo = tradeNo;
        this.orderName = orderName;
        // The description starts equal to the name; setOrderDesc is the only way to give it
        // different text.
        this.orderDesc = orderName;
        this.itemPrice = itemPrice;
        this.itemCount = itemCount;
        this.discountInfo = disInfo;
        this.isSingleModePay = isSingleModePay;
        this.status = status;
        // The creation time is stamped once, at construction, from Utils.getTimestamp; the no-arg
        // constructor leaves it null until setCreateTime.
        this.createTime = Utils.getTimestamp();
    }

    @Override
    public boolean getIsSuccess() {
        return this.isSuccess;
    }

    public void setIsSuccess(boolean success) {
        this.isSuccess = success;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMoneyInCent(long moneyInCent) {
        this.moneyInCent = moneyInCent;
    }

    @Override
    public long getMoneyInCent() {
        return this.moneyInCent;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public String getTradeNo() {
        return this.tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public String getOrderName() {
        return this.orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    @Override
    public String getOrderDesc() {
        return this.orderDesc;
    }

    public void setItemPrice(long itemPrice) {
        this.itemPrice = itemPrice;
    }

    @Override
    public long getItemPrice() {
        return this.itemPrice;
    }

    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public long getItemCount() {
        return this.itemCount;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    @Override
    public String getDiscountInfo() {
        return this.discountInfo;
    }

    public void setIsSingleModePay(boolean isSingleMode) {
    }

    @Override
    public boolean getIsSingleModePay() {
        return this.isSingleModePay;
    }

    private boolean isSingleModePay;

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String getOrderId() {
        return this.orderId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getCreateTime() {
        return this.createTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    @Override
    public String getPayTime() {
        return this.payTime;
    }
}
