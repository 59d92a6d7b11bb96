/*
 * Builds the review tag list request, which carries no user-specific values.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFGetReviewTagParams extends HFHttpParam{

	public HFGetReviewTagParams(){
		super();
        setParam(KEY_TYPE, "review_tag_list");	
	}
}
