/*
 * Mutable holder for a support thread submission, filled through its setters with no validation of
 * any field.
 */
package com.obvizo.mygoodbarber.common.data.model;

/**
 * Content of a support thread submission (new thread or reply), with an optional picture.
 */
public class SubmitThreadPost {

	private String idThread;
	private String sujet;
	private String message;
	/**
	 * A primitive, so an unset user reads as 0, while the unset String ids stay null.
	 */
	private long idUser;
	private String idWebzine;
	/**
	 * The picture bytes are stored and returned as the same array the caller passed, so later
	 * changes to it show through.
	 */
	private byte[] attachement;
	private String filename;

	public SubmitThreadPost() {
	}

	@Override
	public String toString() {
		// Prints the attachment as a byte count, or "none" when it is null, so a large picture
		// never lands in the log.
		return "SubmitThreadPost[idThread:" + idThread + ",sujet:" + sujet
				+ ",message:" + message + ",idUser:" + idUser
				+ ",idWebzine:" + idWebzine + ",filename:" + filename
				+ ",attachement:" + (attachement != null ? attachement.length + " bytes" : "none") + "]";
	}

	public String getIdThread() {
		return idThread;
	}

	public void setIdThread(String idThread) {
		this.idThread = idThread;
	}

	public String getSujet() {
		return sujet;
	}

	public void setSujet(String sujet) {
		this.sujet = sujet;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getIdUser() {
		return idUser;
	}

	public void setIdUser(long idUser) {
		this.idUser = idUser;
	}

	public String getIdWebzine() {
		return idWebzine;
	}

	public void setIdWebzine(String idWebzine) {
		this.idWebzine = idWebzine;
	}

	public byte[] getAttachement() {
		return attachement;
	}

	public void setAttachement(byte[] attachement) {
		this.attachement = attachement;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
