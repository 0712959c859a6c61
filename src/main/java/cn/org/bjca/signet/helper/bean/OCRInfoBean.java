/*
 * Holds the text fields that one ID card capture produces. CaptureIdCardActivity resets its shared
 * instance at the start of each capture, and MSSPMainActivity.confirmNext reads the name and card
 * number from it to find the user. The fields are plain strings and are not checked.
 */
package cn.org.bjca.signet.helper.bean;

/**
 * ID card fields read by OCR: the front side gives name to card number, the back side issue and period.
 */
public class OCRInfoBean {
    private String name, sex, folk, address, birthDay, cardNum, issue, period;

    /**
     * Clears all eight fields in one step, so values from an earlier capture cannot carry into the
     * next one; after this, each getter returns null until its setter runs.
     */
    public void setNull() {
        name = sex = folk = address = birthDay = cardNum = issue = period = null;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getFolk() { return folk; }
    public void setFolk(String folk) { this.folk = folk; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getBirthDay() { return birthDay; }
    public void setBirthDay(String birthDay) { this.birthDay = birthDay; }
    public String getCardNum() { return cardNum; }
    public void setCardNum(String cardNum) { this.cardNum = cardNum; }
    public String getIssue() { return issue; }
    public void setIssue(String issue) { this.issue = issue; }
    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
}
