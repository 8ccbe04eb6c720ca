/*
 * Read-only reply attached to a Consult: the business's head picture and name, the reply content,
 * a picture URL and the reply time, all held as Strings.
 */
package com.cynetra.chetubang.entity;

public class ConsultReply extends Entity {

	private String headPic;
	private String businessName;
	private String content;
	private String picUrl;
	private String replyTime;

	public String getHeadPic() {
		return headPic;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getContent() {
		return content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getReplyTime() {
		return replyTime;
	}

}
