/*
 * Holds the logged-in user's profile as text fields set from the server reply. Counters such as
 * points are not converted to numbers, so callers parse them. Member binding is recorded as a flag
 * plus the bound member, and each is set by its own call.
 */
package cn.jalvetix.hotelfinder.model.item;

/**
 * Logged-in user; the id is the server uid and the name is uname. Point and numToReview stay text.
 */
public class UserItem extends Item {

	private String telephone;
	private String email;
	private String point;
	private String numToReview;
	private String invitationCode;
	private boolean isBindMemeber;
	private MemberItem bindMemberItem;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getNumToReview() {
		return numToReview;
	}

	public void setNumToReview(String numToReview) {
		this.numToReview = numToReview;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	/**
	 * Sets only the flag; setBindMemberItem stores the member separately, and nothing here keeps
	 * the two in step.
	 */
	public void setIsBindMemeber(boolean isBindMemeber) {
		this.isBindMemeber = isBindMemeber;
	}

	public void setBindMemberItem(MemberItem bindMemberItem) {
		this.bindMemberItem = bindMemberItem;
	}
}
