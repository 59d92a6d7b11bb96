/*
 * Holds a member's type, phone, email, score, card number, class code and class name. Each is a
 * string with a plain getter and setter, and nothing is parsed or validated.
 */
package cn.jalvetix.hotelfinder.model.item;

public class MemberItem extends Item {
    private String mType;
    private String mPhoneNumber;
    private String mEmail;
    /**
     * Kept as text, so callers that compare or add scores must parse it themselves.
     */
    private String mScore;
    private String mCardNumber;
    /**
     * Code and name are set separately, and nothing keeps the two consistent.
     */
    private String mClassCode;
    private String mClassName;

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setPhoneNumber(String phone) {
        mPhoneNumber = phone;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setScore(String score) {
        mScore = score;
    }

    public String getScore() {
        return mScore;
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public String getClassCode() {
        return mClassCode;
    }

    public void setClassCode(String classCode) {
        mClassCode = classCode;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }

}
