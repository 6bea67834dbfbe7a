/*
 * Carries the values a game reports through doEnterGame and doSubmitPayInfo. For entering the game
 * these are the login type and the server and role details; for a payment they are the order
 * number, amount, currency, payment type, product id and product count. Every field is a plain
 * string except payAmount and productNum, which are ints and read as 0 when never set.
 */
package com.lorravo.sdk.data;

/**
 * 统计参数：登录、角色与支付信息
 */
public class GBStatisticsParames {

    /**
     * loginType is a String here, while LoginResult keeps its login type as an int, so a value
     * passed from one to the other has to be converted.
     */
    private String loginType;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String payOrderNumber;
    private int payAmount;
    private String currencyType;
    private String paymentType;
    private int productNum;
    private String productId;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPayOrderNumber() {
        return payOrderNumber;
    }

    public void setPayOrderNumber(String payOrderNumber) {
        this.payOrderNumber = payOrderNumber;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order; an object with only serverId set to s1
        // prints as GBStatisticsParames{loginType=null, serverId=s1, ..., payAmount=0, ...,
        // productNum=0, productId=null}.
        return "GBStatisticsParames{loginType=" + loginType + ", serverId=" + serverId + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", payOrderNumber=" + payOrderNumber
                + ", payAmount=" + payAmount + ", currencyType=" + currencyType + ", paymentType=" + paymentType
                + ", productNum=" + productNum + ", productId=" + productId + "}";
    }
}
