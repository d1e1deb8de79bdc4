/*
 * Holds one user's profile from a user-info lookup, with plain setters and getters for most
 * fields. A few getters shape the stored value for display. The name goes through
 * Utils.parseProhibitedWords and can be cut to three characters plus an asterisk, or followed by a
 * bracketed two-character app type. The country code is upper-cased. hasProfile reports whether
 * name, country or timezone holds any text, and getDisplayCountryCode turns a country code into an
 * English country name.
 */
package com.zendaza.argo.Model;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Utils.AsciiCase;
import com.zendaza.argo.Utils.Utils;

import java.util.Locale;

public class UserInfo {
    // user info 결과 분석
    // accountPause	정지여부(true/false)
    private boolean accountPause;
    public boolean getAccountPause() {return accountPause;}
    public void setAccountPause(boolean accountPause) {
        this.accountPause = accountPause;
    }

    // accountPauseStopDateGMT	정지일/만료일
    private String accountPauseStopDateGMT;
    public String getAccountPauseStopDateGMT() {return accountPauseStopDateGMT;}
    public void setAccountPauseStopDateGMT(String accountPauseStopDateGMT) {this.accountPauseStopDateGMT = accountPauseStopDateGMT;}

    // userCallNumber	사용자번호
    private String userCallNumber;
    public String getUserCallNumber() {return userCallNumber;}
    public void setUserCallNumber(String userCallNumber) {
        this.userCallNumber = userCallNumber;
    }

    // userName	사용자명
    private String userName;
    public String getUserName() {
        // The stored name is never changed; the filter runs on each read, so setUserName and
        // toString work with the unfiltered value.
        return Utils.parseProhibitedWords(this.userName);
    }
    public String getLimitedLengthUserName(){
        // Starts from the filtered name, so the cut happens after prohibited words are handled.
        String userName = this.getUserName();
        // A name longer than three characters keeps its first three and gains an asterisk, so
        // "Alexander" gives "Ale*"; a name of three or fewer characters is returned whole.
        return (userName.length() > 3)? userName.substring(0, 3)+"*": userName;
    }
    public String getUserNameWithAppType(){
        StringBuilder builder = new StringBuilder();
        // Filters the stored name directly, the same way getUserName does.
        builder.append(Utils.parseProhibitedWords(this.userName));

        // The bracketed suffix is added only when ArgoConstants.isArgoTeam holds for the device's
        // own call number, not for this user's number.
        if(ArgoConstants.isArgoTeam(ArgoConstants.MY_CALL_NUMBER)){
            builder.append(" [");
            // Only an app type longer than two characters adds its first two, so "android" gives "
            // [an]"; a null, empty or shorter value leaves empty brackets " []".
            if(appType != null && !appType.isEmpty() && appType.length() > 2){
                builder.append(appType.substring(0, 2));
            }
            builder.append("]");
        }
        return builder.toString();
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    // birthYear	출생년
    private String birthYear;
    public String getBirthYear() {return birthYear;}
    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    // genderCode	성별코드
    private String genderCode;
    public String getGenderCode() {return genderCode;}
    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    // countryCode	국가
    private String countryCode;
    public String getCountryCode() {
        // AsciiCase does the upper-casing, so the result follows ASCII rules and not the device
        // locale; a null code stays null.
        if(countryCode != null){
            return AsciiCase.upper(this.countryCode);
        }

        return null;
    }

    public static String getDisplayCountryCode(String countryCode){
        // Null, an empty string and "A0" all give an empty string instead of a country name.
        if(countryCode == null || countryCode.isEmpty() || "A0".equals(countryCode)){
            return "";
        }

        // A Locale with only a region set lets getDisplayCountry name the country, in English
        // because Locale.US is passed, so "JP" gives "Japan".
        Locale loc = new Locale("", countryCode);
        return loc.getDisplayCountry(Locale.US);
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    // languageCode	언어코드
    private String languageCode = "";
    public String getLanguageCode() {return languageCode;}
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    // likeItCount	좋아요 수
    private String likeItCount;
    public String getLikeItCount() {return likeItCount;}
    public void setLikeItCount(String likeItCount) {
        this.likeItCount = likeItCount;
    }

    // timezone	타임존
    private String timezone;
    public String getTimezone() {return timezone;}
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    // reportCode	신고분류코드
    private String reportCode;
    public String getReportCode() {return reportCode;}
    public void setReportCode(String reportCode) {
        this.reportCode = reportCode;
    }

    // userStatus	사용상태
    private String userStatus;
    public String getUserStatus() {return userStatus;}
    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    // userType	사용자타입
    private String userType;
    public String getUserType() {return userType;}
    public void setUserType(String userType) {
        this.userType = userType;
    }

    // userStatusModDateGMT	변경일시(GMT)
    private String userStatusModDateGMT;
    public String getUserStatusModDateGMT() {return userStatusModDateGMT;}
    public void setUserStatusModDateGMT(String userStatusModDateGMT) {
        this.userStatusModDateGMT = userStatusModDateGMT;
    }

    // modDateGMT	수정일시
    private String modDateGMT;
    public String getModDateGMT() {return modDateGMT;}
    public void setModDateGMT(String modDateGMT) {
        this.modDateGMT = modDateGMT;
    }

    private String email;
    public String getEmail(){ return email; }
    public void setEmail(String email){ this.email = email; }

    private String appType;
    public String getAppType(){ return appType; }
    public void setAppType(String appType){ this.appType = appType; }

    private boolean phoneCertified = false;
    public boolean isPhoneCertified(){ return phoneCertified; }
    public void setPhoneCertified(boolean phoneCertified){ this.phoneCertified = phoneCertified; }

    /**
     * Starts as true, while needProfileImg starts as false.
     */
    private boolean needThumbImg = true;
    public boolean getNeedThumbImg(){ return needThumbImg; }
    public void setNeedThumbImg(boolean needThumbImg){ this.needThumbImg = needThumbImg; }

    private boolean needProfileImg = false;
    public boolean getNeedProfileImg(){ return needProfileImg; }
    public void setNeedProfileImg(boolean needProfileImg){ this.needProfileImg = needProfileImg; }

    /**
     * Null and the empty string count as empty; text made only of whitespace counts as non-empty.
     */
    private static boolean isEmpty(String value){
        if(value == null || value.isEmpty()){
            return true;
        }

        return false;
    }

    /**
     * Returns true as soon as one of name, country code or timezone is non-empty, and checks the
     * raw fields, not the filtered or upper-cased getter values.
     */
    public boolean hasProfile(){
        return (!isEmpty(this.userName)
                || !isEmpty(this.countryCode)
                || !isEmpty(this.timezone));
    }

    @Override
    public String toString() {
        // Prints the raw stored fields and leaves out accountPause, email, appType and
        // phoneCertified.
        return "UserInfo{" +
                "accountPauseStopDateGMT='" + accountPauseStopDateGMT + '\'' +
                ", userCallNumber='" + userCallNumber + '\'' +
                ", userName='" + userName + '\'' +
                ", birthYear='" + birthYear + '\'' +
                ", genderCode='" + genderCode + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", languageCode='" + languageCode + '\'' +
                ", likeItCount='" + likeItCount + '\'' +
                ", timezone='" + timezone + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", userType='" + userType + '\'' +
                ", userStatusModDateGMT='" + userStatusModDateGMT + '\'' +
                ", modDateGMT='" + modDateGMT + '\'' +
                ", needThumbImg='" + needThumbImg + '\'' +
                ", needProfileImg='" + needProfileImg + '\'' +
                '}';
    }

}
