/*
 * Holds one result of a token and heart operation as plain mutable fields: the token amount used,
 * the remaining token and heart balances, a result string, where the tokens were used, and the use
 * and expiry times kept as strings. Setters fill the values and getters read them back, with no
 * checking or conversion. Int fields stay 0 and string fields stay null until they are set.
 */
package com.zendaza.argo.Model;

public class TokenHeartContent {

    // - 결과값 attributes
    private int tokenUseValue;
    private int tokenBalances;
    private int heartBalances;
    private String result;
    private String useDateGMT;
    private String whereUseCode;
    private String expiryDateGMT;

    public String getExpiryDateGMT() {
        return expiryDateGMT;
    }

    public int getHeartBalances() {
        return heartBalances;
    }

    public String getResult() {
        return result;
    }

    public int getTokenBalances() {
        return tokenBalances;
    }

    public int getTokenUseValue() {
        return tokenUseValue;
    }

    public String getUseDateGMT() {
        return useDateGMT;
    }

    public String getWhereUseCode() {
        return whereUseCode;
    }

    public void setExpiryDateGMT(String expiryDateGMT) {
        this.expiryDateGMT = expiryDateGMT;
    }

    /**
     * Writes heartBalances, the value that getHeartBalances reads back.
     */
    public void setHeartalances(int heartBalances) {
        this.heartBalances = heartBalances;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTokenBalances(int tokenBalances) {
        this.tokenBalances = tokenBalances;
    }

    public void setTokenUseValue(int tokenUseValue) {
        this.tokenUseValue = tokenUseValue;
    }

    public void setUseDateGMT(String useDateGMT) {
        this.useDateGMT = useDateGMT;
    }

    public void setWhereUseCode(String whereUseCode) {
        this.whereUseCode = whereUseCode;
    }

    @Override
    public String toString() {
        // Builds a debug text of all seven fields in a fixed order, and prints any unset string as
        // the word null.
        return "TokenContent{" +
                "whereUseCode=" + whereUseCode +
                ", tokenUseValue=" + tokenUseValue +
                ", tokenBalances=" + tokenBalances +
                ", heartBalances=" + heartBalances +
                ", result=" + result +
                ", useDateGMT='" + useDateGMT +
                ", expiryDateGMT=" + expiryDateGMT +
                '}';
    }

}
