/*
 * Pairs an Item with a nested MemberClass, itself an Item subtype that adds no members.
 */
package cn.jalvetix.hotelfinder.model.item;

public class HotelMember extends Item {

	private MemberClass memberClass;

	public MemberClass getMemberClass() {
		return memberClass;
	}

	public void setMemberClass(MemberClass memberClass) {
		this.memberClass = memberClass;
	}

	public static class MemberClass extends Item {
	}

}
