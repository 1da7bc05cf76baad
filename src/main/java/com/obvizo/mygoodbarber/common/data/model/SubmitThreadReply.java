/*
 * Holds the result of submitting a support message: status and stat strings, plus message id,
 * thread id and uploaded attachment. Only status and stat have getters; the other three show up
 * only in toString.
 */
package com.obvizo.mygoodbarber.common.data.model;

public class SubmitThreadReply{
	private String status;
	private String stat;
    private String idMessage;
    private String idThread;
    private String uploadedAttachment;

	public SubmitThreadReply() {
	}

	@Override
	public String toString() {
		return "SubmitThreadReply[uploadedAttachment:" + uploadedAttachment
				+ ",idThread:" + idThread + ",idMessage:" + idMessage
				+ ",status:" + status + ",stat:" + stat + "]";
	}

	public String getStatus() {
		return status;
	}

	public String getStat() {
		return stat;
	}
}
