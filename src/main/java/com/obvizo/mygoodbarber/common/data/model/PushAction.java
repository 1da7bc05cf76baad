/*
 * Describes one entry in a list of push actions: its nesting level, label, whether it can be
 * picked, the kind of action and, for section actions, a section id.
 */
package com.obvizo.mygoodbarber.common.data.model;

public class PushAction {

	public enum ActionType {
		OPEN_APP, EXTERNAL_LINK, SECTION, SECTIONS_HEADER
	}

	private int level;
	private String text;
	private boolean isSelectable;
	private String sectionId;
	private ActionType actionType;

	/**
	 * Only the third constructor sets a section id; the other two leave it as an empty string
	 * rather than null. Only the second constructor lets an entry be marked not selectable.
	 */
	public PushAction(int level, String text, ActionType actionType) {
		this.level = level;
		this.text = text;
		this.isSelectable = true;
		this.actionType = actionType;
		this.sectionId = "";
	}

	public PushAction(int level, String text, boolean isSelectable,
			ActionType actionType) {
		this.level = level;
		this.text = text;
		this.isSelectable = isSelectable;
		this.actionType = actionType;
		this.sectionId = "";
	}

	public PushAction(int level, String text, ActionType actionType,
			String id_section) {
		this.level = level;
		this.text = text;
		this.isSelectable = true;
		this.actionType = actionType;
		this.sectionId = id_section;
	}


	public int getLevel() {
		return level;
	}
    public String getText() {
		return text;
	}
    public boolean isSelectable() {
		return isSelectable;
	}
    public String getSectionId() {
		return sectionId;
	}
    public ActionType getActionType() {
		return actionType;
	}

}
